/*
 * Builds the account heartbeat POST for the heartbeat server, sending the card code and Wi-Fi IP.
 * As a DKFDependentRequest it gets an activation request first when no terminal code is cached.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DKFAccountHeartBeatRequest extends DKFDependentRequest {

	public DKFAccountHeartBeatRequest(StateCache cache) {
		super(cache);
	}
	
	protected void prepareParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("cardCode", cache.getCardCode()));
		params.add(new BasicNameValuePair("ip", cache.getWifiIPAddress()));
	}

	/**
	 * MD5 of card code, timestamp and client secret joined by literal plus signs, for example
	 * C+T+S.
	 */
	protected String getSignature(String timestamp) {
		StringBuilder sb = new StringBuilder();
		sb.append(cache.getCardCode()).append("+").append(timestamp)
		.append("+").append(cache.getClientSecret());		
		return Utils.getMD5Str(sb.toString());
	}

	@Override
	public String getSubUrl() {
		return "/heartbeat/service/foreign/AccountHeartBeatServlet";
	}

	@Override
	protected String getServerName() {
		return cache.getHeartBeatUrl();
	}
	
	

}
