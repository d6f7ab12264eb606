/*
 * Builds the activation POST that DKFDependentRequest supplies when no terminal code is cached. It
 * sends device identifiers, user agent, phone number and Wi-Fi IP to the activate server. The
 * class is package-private and its constructor protected, so only code in this package creates it.
 */
package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;


class DKFActivationRequest extends HttpPostRequest {

	protected DKFActivationRequest(StateCache cache) {
		super(cache);
	}

	@Override
	public String getSubUrl() {
		return "/cardmanage/service/foreign/AcountActivationServlet";
	}

	@Override
	protected void prepareParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("imei", cache.getImei()));
		params.add(new BasicNameValuePair("imsi", cache.getImsi()));
		params.add(new BasicNameValuePair("ua", cache.getUserAgent()));
		params.add(new BasicNameValuePair("mac", cache.getMacAddress()));
		params.add(new BasicNameValuePair("bLocator", ""));
		params.add(new BasicNameValuePair("phoneCode", cache.getPhoneNumber()));
		params.add(new BasicNameValuePair("ip", cache.getWifiIPAddress()));
		// clientOS is fixed at "1" and bVersion at "1.2.6".
		params.add(new BasicNameValuePair("clientOS", "1"));
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
	}

	@Override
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
	protected String getServerName() {
		return cache.getActivateUrl();
	}

}
