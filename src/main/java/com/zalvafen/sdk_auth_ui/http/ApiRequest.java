/*
 * Wraps each account, subscription and payment operation in one call to a private helper. The
 * helper builds the common parameters, appends the operation's own name/value pairs and hands the
 * list to the shared HttpClient2 instance. Every password an operation takes goes through
 * ParamUtil.md5Hex before it is added, so plain passwords never reach the parameter list. Each
 * public method returns the response text as it is, and any SdkException from the transport passes
 * straight to the caller.
 */
package com.zalvafen.sdk_auth_ui.http;

import android.content.Context;

import com.zalvafen.sdk_auth_ui.config.SdkConfig;
import com.zalvafen.sdk_auth_ui.util.ParamUtil;
import com.zalvafen.sdk_auth_ui.util.SdkException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One request per SDK call, sent through HttpClient2 to SdkConfig.sdkUrl + "/Internet". Each
 * carries the call's method, the caller's token, devid, appid and channel, a timestamp and
 * sign = md5(appid + devid + timestamp + appSecret), then the call's own fields. Returns the
 * server's JSON.
 */
public class ApiRequest {

	/**
	 * fields holds alternating names and values, for example "productid", "p1", "contentid", "c1".
	 * An odd count makes fields[i + 1] run past the end and throws ArrayIndexOutOfBoundsException.
	 */
	private static String call(String method, String token, String devId, String appId, String appSecret,
			String... fields) throws SdkException {
		// The timestamp is read once so that the value sent and the value signed are the same. For
		// appId "a1", devId "d9", timestamp "t" and secret "s", the signed text is "a1d9ts".
		String timestamp = ParamUtil.getTimestamp();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", method));
		// A null token is sent as an empty value. The same goes for a null field value below,
		// while devId and appId are passed through as given.
		params.add(new BasicNameValuePair("token", token == null ? "" : token));
		params.add(new BasicNameValuePair("devid", devId));
		params.add(new BasicNameValuePair("appid", appId));
		params.add(new BasicNameValuePair("channelid", SdkConfig.channelId));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", ParamUtil.md5Hex(appId + devId + timestamp + appSecret)));
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1] == null ? "" : fields[i + 1]));
		}
		// Every operation shares this single client instance and endpoint; only the parameter list
		// differs between them.
		return HttpClient2.getInstance().requestBase(params);
	}

	/**
	 * Loading runs before any login, so it passes an empty token and describes the device instead:
	 * model, OS version, app version name and subscriber id.
	 */
	public String loading(Context context, String devId, String appId, String appSecret) throws SdkException {
		return call("loading", "", devId, appId, appSecret, "model", ParamUtil.getDeviceModel(),
				"os", ParamUtil.getOsVersion(), "version", ParamUtil.getAppVersionName(context),
				"imsi", ParamUtil.getSubscriberId(context));
	}

	public String login(String token, String devId, String appId, String appSecret, String userName, String password)
			throws SdkException {
		// The user name goes out as typed and the password only as its md5Hex digest.
		return call("login", token, devId, appId, appSecret, "username", userName, "password", ParamUtil.md5Hex(password));
	}

	public String logout(String token, String devId, String appId, String appSecret) throws SdkException {
		return call("logout", token, devId, appId, appSecret);
	}

	public String register(String token, String devId, String appId, String appSecret, String phone, String password,
			String verifyCode) throws SdkException {
		return call("register", token, devId, appId, appSecret, "phone", phone, "password", ParamUtil.md5Hex(password),
				"checkno", verifyCode);
	}

	public String sendVerifyCode(String token, String devId, String appId, String appSecret, String phone,
			String codeType) throws SdkException {
		return call("sendVerifyCode", token, devId, appId, appSecret, "phone", phone, "code_type", codeType);
	}

	public String modifyPassword(String token, String devId, String appId, String appSecret, String oldPassword,
			String newPassword) throws SdkException {
		return call("modifyPassword", token, devId, appId, appSecret, "oldpassword", ParamUtil.md5Hex(oldPassword),
				"newpassword", ParamUtil.md5Hex(newPassword));
	}

	public String resetPassword(String token, String devId, String appId, String appSecret, String accountNo,
			String newPassword, String checkNo) throws SdkException {
		// The account number is sent under the key "phone", which is the same key register uses.
		return call("resetPassword", token, devId, appId, appSecret, "phone", accountNo,
				"newpassword", ParamUtil.md5Hex(newPassword), "checkno", checkNo);
	}

	public String authorize(String token, String devId, String appId, String appSecret, String productId,
			String contentId) throws SdkException {
		return call("authorize", token, devId, appId, appSecret, "productid", productId, "contentid", contentId);
	}

	public String subscribe(String token, String devId, String appId, String appSecret, String productId,
			String contentId, String purchaseType) throws SdkException {
		return call("subscribe", token, devId, appId, appSecret, "productid", productId, "contentid", contentId,
				"purchasetype", purchaseType);
	}

	public String createAlipayOrder(String token, String devId, String appId, String appSecret, String payAppId,
			String productId, int count, int fee, String productName, String productDesc, String contentId,
			int orderType, String extra) throws SdkException {
		// The int arguments are sent as their decimal text, for example a count of 2 becomes "2".
		return call("createAlipayOrder", token, devId, appId, appSecret, "payappid", payAppId, "productid", productId,
				"count", String.valueOf(count), "fee", String.valueOf(fee), "productname", productName,
				"productdesc", productDesc, "contentid", contentId, "ordertype", String.valueOf(orderType),
				"extra", extra);
	}

	public String getUserSubscribe(String token, String devId, String appId, String appSecret) throws SdkException {
		return call("getUserSubscribe", token, devId, appId, appSecret);
	}

	public String unSubscribe(String token, String devId, String appId, String appSecret, String productId,
			String subId) throws SdkException {
		return call("unSubscribe", token, devId, appId, appSecret, "productid", productId, "subid", subId);
	}

	public String getPlayInfo(String token, String devId, String appId, String appSecret, String pType,
			String productId, String contentId) throws SdkException {
		return call("getPlayInfo", token, devId, appId, appSecret, "ptype", pType, "productid", productId,
				"contentid", contentId);
	}
}
