/*
 * Builds the account-register POST for the card manager server, sending the member id and phone
 * number when cached, plus the client version.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DKFAccountRegisterRequest extends DKFDependentRequest {

	public DKFAccountRegisterRequest(StateCache cache) {
		super(cache);
	}

	public String getSubUrl() {
		return "/cardmanage/service/foreign/AccountRegisterServlet";
	}

	@Override
	protected void prepareParams(ArrayList<NameValuePair> params) {
		// Both memId and phoneNumber are optional and omitted when null.
		String memId = cache.getOpenCardMemberId();
		if (memId != null) {
			params.add(new BasicNameValuePair("memId", memId));
		}
		String phoneNumber = cache.getPhoneNumber();
		if (phoneNumber != null) {
			params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		}
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
	}

	protected String getSignature(String timestamp) {
		StringBuilder sb = new StringBuilder();
		// Unlike the open request, the terminal code is not part of this signature: company code,
		// application code, timestamp and client secret.
		sb.append(cache.getCompanyCode()).append("+")
				.append(cache.getApplicationCode()).append("+").append(timestamp)
				.append("+").append(cache.getClientSecret());
		return Utils.getMD5Str(sb.toString());
	}

	@Override
	protected String getServerName() {
		return cache.getCardManagerUrl();
	}
}
