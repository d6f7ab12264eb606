/*
 * Builds the account-open POST for the card manager server from the device identity, location and
 * cell data held in StateCache. prepareParams adds the fields, getSignature hashes company code,
 * application code, terminal code, timestamp and client secret, and getServerName picks the card
 * manager address.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DKFAccountOpenRequest extends DKFDependentRequest {

	public DKFAccountOpenRequest(StateCache cache) {
		super(cache);
	}

	public String getSubUrl() {
		return "/cardmanage/service/foreign/AccountOpenServlet";
	}

	@Override
	protected void prepareParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("imei", cache.getImei()));
		params.add(new BasicNameValuePair("imsi", cache.getImsi()));
		params.add(new BasicNameValuePair("mac", cache.getMacAddress()));
		params.add(new BasicNameValuePair("termCode", cache.getTermCode()));
		// bLocator is sent with an empty value.
		params.add(new BasicNameValuePair("bLocator", ""));
		// Numeric values become text by concatenation with an empty string.
		params.add(new BasicNameValuePair("longitude", cache.getLongitude()
				+ ""));
		params.add(new BasicNameValuePair("latitude", cache.getLatitude() + ""));
		params.add(new BasicNameValuePair("mcc", cache.getMcc()));
		params.add(new BasicNameValuePair("mnc", cache.getMnc()));
		params.add(new BasicNameValuePair("lac", cache.getLac() + ""));
		params.add(new BasicNameValuePair("cid", cache.getCid() + ""));
		params.add(new BasicNameValuePair("ip", cache.getWifiIPAddress()));
		params.add(new BasicNameValuePair("bType", cache.getOpenCardType() + ""));
		params.add(new BasicNameValuePair("cardCode", cache.getCardCode()));
		String memId = cache.getOpenCardMemberId();
		// memId is left out entirely when no member id is cached, rather than sent empty.
		if (memId != null) {
			params.add(new BasicNameValuePair("memId", memId));
		}
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
	}

	protected String getSignature(String timestamp) {
		StringBuilder sb = new StringBuilder();
		// The terminal code is part of the hash; when it is null, this request's dependency is an
		// activation request.
		sb.append(cache.getCompanyCode()).append("+")
				.append(cache.getApplicationCode()).append("+")
				.append(cache.getTermCode()).append("+").append(timestamp)
				.append("+").append(cache.getClientSecret());
		return Utils.getMD5Str(sb.toString());
	}

	@Override
	protected String getServerName() {
		return cache.getCardManagerUrl();
	}
}
