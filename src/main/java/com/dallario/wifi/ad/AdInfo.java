package com.dallario.wifi.ad;

import java.io.Serializable;

/**
 * One ad as ordered from the ad server: its code, image and click addresses, the ad space it was
 * shown in, when, and whether it was tapped. Kept in the ad cache files, so it is Serializable;
 * two infos are the same report when code, space, display time and tap agree.
 */
public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String adCode;
	private final String adUrl;
	private final String clickUrl;
	private String spaceId;
	private String displayTime;
	private boolean clicked;

	public AdInfo(String adCode, String adUrl, String clickUrl) {
		this.adCode = adCode;
		this.adUrl = adUrl;
		this.clickUrl = clickUrl;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AdInfo)) {
			return false;
		}
		AdInfo other = (AdInfo) o;
		return clicked == other.clicked && same(adCode, other.adCode) && same(spaceId, other.spaceId)
				&& same(displayTime, other.displayTime);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] { adCode, spaceId, displayTime, clicked });
	}

	@Override
	public String toString() {
		return "AdInfo[" + adCode + ", space " + spaceId + ", shown " + displayTime + ", clicked " + clicked + "]";
	}
}
