/*
 * Builds the SMS request POST to the card manager server for the cached phone number. It extends
 * HttpPostRequest directly, not DKFDependentRequest, so it does not add an activation step.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DKFAccountSMSRequest extends HttpPostRequest {

	public DKFAccountSMSRequest(StateCache cache) {
		super(cache);
	}

	protected void prepareParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("phoneNumber", cache.getPhoneNumber()));
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
	}

	protected String getSignature(String timestamp) {
		StringBuilder sb = new StringBuilder();
		// MD5 of company code, application code, timestamp and client secret joined by plus signs.
		sb.append(cache.getCompanyCode()).append("+")
				.append(cache.getApplicationCode()).append("+")
				.append(timestamp).append("+")
				.append(cache.getClientSecret());
		return Utils.getMD5Str(sb.toString());
	}

	@Override
	public String getSubUrl() {
		return "/cardmanage/service/foreign/AccountSMSServlet";
	}

	@Override
	protected String getServerName() {
		return cache.getCardManagerUrl();
	}

}
