/*
 * Sends an ad-order POST for one ad space. The parameters come from the shared StateCache
 * (application and terminal codes, position, IMEI and MAC address), together with the space id and
 * the width and height given at construction. The request goes to the cache's ad manager address
 * with a fixed servlet path.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the ad server for an ad of the given size for an ad space.
 */
public class DKFAdOrderRequest extends HttpPostRequest {

	/**
	 * These are stored as given and sent unchanged as text, with no parsing or range check here.
	 */
	String spaceId;
	String width;
	String height;

	public DKFAdOrderRequest(StateCache cache, String spaceId, String width, String height) {
		super(cache);
		this.spaceId = spaceId;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void prepareParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("applicationCode", cache.getApplicationCode()));
		params.add(new BasicNameValuePair("terminalCode", cache.getTermCode()));
		params.add(new BasicNameValuePair("adSpaceCode", spaceId));
		params.add(new BasicNameValuePair("width", width));
		params.add(new BasicNameValuePair("height", height));
		// Concatenation turns whatever the cache returns into its text form before it is sent.
		params.add(new BasicNameValuePair("longitude", cache.getLongitude() + ""));
		params.add(new BasicNameValuePair("latitude", cache.getLatitude() + ""));
		params.add(new BasicNameValuePair("imei", cache.getImei()));
		params.add(new BasicNameValuePair("mac", cache.getMacAddress()));
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
	}

	@Override
	protected String getSignature(String timestamp) {
		return null;
	}

	@Override
	protected String getServerName() {
		return cache.getAdManagerUrl();
	}

	@Override
	public String getSubUrl() {
		return "/adservice/service/foreign/AdOrderServlet";
	}
}
