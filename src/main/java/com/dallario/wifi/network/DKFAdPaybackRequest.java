/*
 * Reports one ad display back to the ad manager server: space code, display time, ad code and
 * whether the ad was clicked. It also sends application and terminal codes, device identifiers,
 * location and cell data. It extends HttpPostRequest directly, so it does not add an activation
 * step.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DKFAdPaybackRequest extends HttpPostRequest {

	String adSpaceCode;
	String displayTime;
	String adCode;
	String content;

	/**
	 * Each argument is stored once here and read by prepareParams.
	 */
	public DKFAdPaybackRequest(StateCache cache, String adSpaceCode, String displayTime, String adCode, boolean isClicked) {
		super(cache);
		this.adSpaceCode = adSpaceCode;
		this.displayTime = displayTime;
		this.adCode = adCode;
		// The click flag travels as the content field: "1" when clicked, "0" otherwise.
		this.content = isClicked ? "1" : "0";
	}

	@Override
	protected void prepareParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("applicationCode", cache.getApplicationCode()));
		params.add(new BasicNameValuePair("terminalCode", cache.getTermCode()));
		params.add(new BasicNameValuePair("adSpaceCode", adSpaceCode));
		params.add(new BasicNameValuePair("displayTime", displayTime));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("longitude", cache.getLongitude() + ""));
		params.add(new BasicNameValuePair("latitude", cache.getLatitude() + ""));
		params.add(new BasicNameValuePair("imei", cache.getImei()));
		params.add(new BasicNameValuePair("mac", cache.getMacAddress()));
		params.add(new BasicNameValuePair("mcc", cache.getMcc()));
		params.add(new BasicNameValuePair("mnc", cache.getMnc()));
		params.add(new BasicNameValuePair("lac", cache.getLac() + ""));
		params.add(new BasicNameValuePair("cid", cache.getCid() + ""));
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
		params.add(new BasicNameValuePair("adCode", adCode));
	}

	@Override
	protected String getSignature(String timestamp) {
		// No signature is built for this request; the method returns null.
		return null;
	}

	@Override
	protected String getServerName() {
		return cache.getAdManagerUrl();
	}

	@Override
	public String getSubUrl() {
		return "/adservice/service/foreign/AdPayBackServlet";
	}

}
