/*
 * Builds the account-status POST to the card manager server, reporting a card status and error
 * message given by the caller, together with the card code, location, cell data and Wi-Fi IP. As a
 * DKFDependentRequest it is preceded by activation when no terminal code is cached.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DKFAccountStatusRequest extends DKFDependentRequest {
	/**
	 * Sent as cardStatus, turned into text.
	 */
	int status;
	/**
	 * Sent as errMsg, as given.
	 */
	String error;
	
	public DKFAccountStatusRequest(StateCache cache, int status, String error) {
		super(cache);
		this.status = status;
		this.error = error;
	}

	public String getSubUrl() {
		return "/cardmanage/service/foreign/AccountStatusServlet";
	}

	@Override
	protected void prepareParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("cardCode", cache.getCardCode()));
		params.add(new BasicNameValuePair("cardStatus", status+""));
		params.add(new BasicNameValuePair("bLocator", ""));
		params.add(new BasicNameValuePair("longitude", cache.getLongitude()+""));
		params.add(new BasicNameValuePair("latitude", cache.getLatitude()+""));
		params.add(new BasicNameValuePair("mcc", cache.getMcc()));
		params.add(new BasicNameValuePair("mnc", cache.getMnc()));
		params.add(new BasicNameValuePair("lac", cache.getLac()+""));
		params.add(new BasicNameValuePair("cid", cache.getCid()+""));
		params.add(new BasicNameValuePair("errMsg", error));
		params.add(new BasicNameValuePair("ip", cache.getWifiIPAddress()));
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
	}

	@Override
	protected String getSignature(String timestamp) {
		StringBuilder sb = new StringBuilder();
		// The signature uses only card code, timestamp and client secret.
		sb.append(cache.getCardCode()).append("+")
				.append(timestamp).append("+")
				.append(cache.getClientSecret());
		return Utils.getMD5Str(sb.toString());
	}

	@Override
	protected String getServerName() {
		return cache.getCardManagerUrl();
	}
	
	

}
