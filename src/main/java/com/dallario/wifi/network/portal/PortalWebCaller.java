/*
 * Logs a handset into a carrier Wi-Fi captive portal, and out again, using Apache HttpClient.
 * loginPortal fetches a probe URL. If the body holds the probe site's marker text, the device
 * counts as online. Otherwise it follows a refresh link and takes the login address from a
 * LoginURL tag, or from a ct10000 address in the page, then posts the credentials through
 * loginWithRetry and login. login records the portal's response code and any LogoffURL, which
 * logoutPortal later uses. All state lives on one shared instance, and the two public entry points
 * are synchronized on it.
 */
package com.dallario.wifi.network.portal;

import android.content.Context;
import android.net.Uri;

import com.dallario.wifi.DES;
import com.dallario.wifi.HandsetUtil;
import com.dallario.wifi.IChinaNetWifiCallback;
import com.dallario.wifi.IConstants;
import com.dallario.wifi.ILogger;
import com.dallario.wifi.PingUtil;
import com.dallario.wifi.Utils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PortalWebCaller implements IConstants {

	/**
	 * Created eagerly; the private constructor means every caller shares the URL, code and account
	 * fields below.
	 */
	private static PortalWebCaller instance = new PortalWebCaller();
	/**
	 * Portal login address found by loginPortal. It is reset to null after a non-200 probe status,
	 * or after an exception that is not mapped to 3.
	 */
	private String loginUrl;
	/**
	 * Taken from the LogoffURL tag of a successful login reply; while empty, logoutPortal uses a
	 * fixed default address.
	 */
	private String logoutUrl;

	/**
	 * Text of the last login ResponseCode, or "50"/"100" set by the ping fallback in login. It
	 * starts empty, so callers never see null before the first login.
	 */
	private String loginCode = "";
	private String logoutCode;

	/**
	 * Encoded account of the last successful login, set in loginWithRetry; loginPortal uses it to
	 * skip logging in again under the same account.
	 */
	private String currentAccountCode;

	/**
	 * Stored by loginPortal for the reachability fallback inside login.
	 */
	private String pingNetUrl;

	private ILogger logger;

	/**
	 * Messages are dropped until setLogger supplies a logger.
	 */
	private void log(String msg) {
		if (this.logger != null) {
			logger.log(msg);
		}
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	private PortalWebCaller() {
		super();
	}

	public static PortalWebCaller getInstance() {
		return instance;
	}

	void setLoginUrl(Context context, String url) {
		this.loginUrl = url;
	}

	void setLogoutUrl(Context context, String url) {
		this.logoutUrl = url;
	}

	/**
	 * get the last login code returned by the portal
	 */
	public String getLoginCode() {
		return loginCode;
	}

	/**
	 * get the last logout code
	 */
	public String getLogoutCode() {
		return logoutCode;
	}

	/**
	 * Detects the portal redirect, resolves the login url and logs in.
	 * 
	 * @param accountCode
	 *            DES encoded account
	 * @param accountPasswd
	 *            DES encoded password
	 * @return 1 on success, 3 if the network could not be reached, 0 otherwise
	 */
	public synchronized int loginPortal(Context context,
			String REDIS_URL_FOR_LOGIN, IChinaNetWifiCallback connectCB,
			String accountCode, String accountPasswd, String pingNetUrl) {
		// Stays 0 unless a login succeeds; 3 is returned straight from the exception handler.
		int result = 0;
		if (Utils.isEmpty(accountCode) || Utils.isEmpty(accountPasswd))
			return result;

		this.pingNetUrl = pingNetUrl;

		connectCB.onConnectProgress(70, "尝试连接网络");

		HttpGet captiveDetect = new HttpGet(REDIS_URL_FOR_LOGIN);
		captiveDetect.addHeader("User-Agent", "CDMA+WLAN");
		HttpClient httpclient = Caller.getNewHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				3000);
		// These calls write the same connection-timeout parameter again, so connect and socket
		// timeouts both end up at 15 seconds.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				15 * 1000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);
		try {
			log("try to connect baidu");
			HttpResponse response = httpclient.execute(captiveDetect);

			int statusCode = response.getStatusLine().getStatusCode();
			log("connect baidu, response code = " + statusCode);

			// A non-200 status skips parsing and ends in the reset at the bottom, returning 0.
			if (statusCode == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				// Line breaks are removed because the regexes below use a dot that does not match
				// them, so they can then scan the whole page.
				strResult = strResult.replaceAll("\n", "");
				strResult = strResult.replaceAll("\t", "");
				log("first access baidu return: " + strResult);
				if (strResult.contains("baidu")) {
					// 已经连接互联网
					log("access baidu success");
					// Same encoded account as the last successful login, so no new login is
					// needed.
					if (this.currentAccountCode != null
							&& this.currentAccountCode.equals(accountCode)) {
						return 1;
					}
					// With an address from an earlier probe, the new account is logged in; 1 is
					// returned whether or not that succeeds, and also when no address is known.
					if (loginUrl != null) {
						loginWithRetry(context, accountCode, accountPasswd);
					}
					return 1;
				} else {
					connectCB.onConnectProgress(80, "获取登录url");
					Pattern patternRedirect = Pattern
							.compile("(.*Refresh.*)(<a href=\")(.*)(\">)(.*)");
					Matcher matcher = patternRedirect.matcher(strResult);
					if (matcher.find()) {
						MatchResult matchResult = matcher.toMatchResult();
						// 获取跳转url
						String url = matchResult.group(3);
						log("get redirect url: " + url);

						captiveDetect.setURI(URI.create(url));
						captiveDetect.addHeader("User-Agent", "CDMA+WLAN");
						response = httpclient.execute(captiveDetect);
						int respGetStatusCode = response.getStatusLine()
								.getStatusCode();
						log("response getStatusCode: " + respGetStatusCode);
						if (respGetStatusCode != HttpStatus.SC_OK) {
							log("get redirect content failed "
									+ strResult);
							return result;
						} else {
							// The landing page keeps its line breaks, so the LoginURL search below
							// matches only when both tags sit on one line.
							strResult = EntityUtils.toString(response
									.getEntity());
							log("get redirect content: " + strResult);
						}
					}
					// If no refresh link was found, this search runs on the first page itself.
					patternRedirect = Pattern
							.compile("(.*)(<LoginURL>)(.*)(</LoginURL>)(.*)");
					matcher = patternRedirect.matcher(strResult);
					if (matcher.find()) {
						connectCB.onConnectProgress(90, "登录服务器");
						MatchResult matchResult = matcher.toMatchResult();
						// 获取最重要的登录url
						String url = matchResult.group(3);
						this.setLoginUrl(context, url);
						log("get last login url: " + url);
					} else {
						// Fallback when there is no LoginURL tag: the address is rebuilt around
						// the first "ct10000" in the page.
						patternRedirect = Pattern.compile("(ct10000.*)");
						matcher = patternRedirect.matcher(strResult);
						if (matcher.find()) {
							int findIndex = strResult.indexOf("ct10000");
							String beforeString;
							String endString;
							if (findIndex != -1) {
								beforeString = strResult.substring(0,
										findIndex);
								endString = strResult.substring(findIndex,
										strResult.length());
							} else {
								log("get login url error ");
								return result;
							}
							// 取到url地址段
							String beforePart = beforeString.substring(
									beforeString.lastIndexOf("=") + 1,
									beforeString.length());
							if (beforePart.startsWith("\"")
									|| beforePart.startsWith("'")) {
								beforePart = beforePart.substring(1);
							}
							String endPart = endString.split("\"")[0];
							// A single quote also ends the address, for attributes quoted with '.
							if (endPart.indexOf("'") != -1) {
								endPart = endPart.split("'")[0];
							}
							String url = beforePart + endPart;
							this.setLoginUrl(context, url);
							log("get last login url: " + url);
						} else {
							return result;
						}
					}
					// 1 only if one of the login attempts succeeds.
					if (loginUrl != null) {
						if (loginWithRetry(context, accountCode, accountPasswd)) {
							result = 1;
						}
					}
					return result;
				}
			} else {
				log("server response error, return code = "
						+ statusCode);
			}
		} catch (Exception e) {
			// The exception text decides: an unresolved host, a refused connection or a timeout
			// returns 3 without clearing the login URL; anything else falls through to the reset.
			String exceptionText = e.toString();
			log(exceptionText);
			// 发生异常,，意味着没有连接到公网，没有登录重定向？
			if (exceptionText != null && exceptionText.length() > 0) {
				exceptionText = exceptionText.toLowerCase();
				if (exceptionText.indexOf("unknownhostexception") > -1
						|| exceptionText.indexOf("unable to resolve host") > -1
						|| exceptionText.indexOf("refused") > -1) {
					return 3;
				} else if (exceptionText.indexOf("timed out") > -1) {
					return 3;
				}
			}
		}
		// With the address cleared, a later call that finds the device online will not log in with
		// it.
		this.setLoginUrl(context, null);
		return result;
	}

	private boolean loginWithRetry(Context context, String accountCode,
			String accountPasswd) {
		boolean succ = false;
		int retry = 0;
		// At most three attempts: the post-increment tests 0, 1 and 2 before adding, and the loop
		// stops at the first success.
		while (retry++ < 3 && !succ) {
			succ = login(context, loginUrl, accountCode, accountPasswd);
		}
		if (succ) {
			// Recorded only on success, so a failed account is tried again on the next
			// loginPortal.
			this.currentAccountCode = accountCode;
		}
		return succ;
	}

	public synchronized boolean logoutPortal(String account, String passwd) {
		boolean result = false;
		// A local copy, so the default below leaves the stored field untouched.
		String portalLogoutUrl = logoutUrl;
		if (Utils.isEmpty(portalLogoutUrl)) {
			portalLogoutUrl = "https://wlan.ct10000.com/portal2/ClientLogout.do";
		}
		// The credentials only gate the call; the GET does not send them.
		if (Utils.isEmpty(account) || Utils.isEmpty(passwd))
			return result;

		log("logout portal,url=" + portalLogoutUrl);
		HttpClient newHttpClient = Caller.getNewHttpClient();
		HttpGet logoutRequest = new HttpGet(portalLogoutUrl);
		logoutRequest.addHeader("User-Agent", "CDMA+WLAN");
		try {
			HttpResponse loginResp = newHttpClient.execute(logoutRequest);
			String strResult = EntityUtils.toString(loginResp.getEntity());
			log("portal function logout return string: " + strResult);
			Pattern patternRedirect = Pattern
					.compile("(.*)(<ResponseCode>)(.*)(</ResponseCode>)(.*)");
			Matcher matcher = patternRedirect.matcher(strResult);
			if (matcher.find()) {
				MatchResult matchResult = matcher.toMatchResult();
				// 获取status
				String code = matchResult.group(3);
				// Only code 150 counts as logged out; other codes, a missing tag or an IOException
				// leave false.
				if ("150".equals(code)) {
					result = true;
				}
			}
		} catch (IOException e) {
		}
		return result;
	}

	boolean login(Context context, String URL, String accountCode, String accountPasswd) {
		boolean result = false;
		if (Utils.isEmpty(URL) || Utils.isEmpty(accountCode) || Utils.isEmpty(accountPasswd))
			return result;
		// The account goes only to the carrier's portal: the login url's host must be the portal
		// domain (the saved portal_server, by default ct10000.com) or one under it.
		String portal = Utils.get(context, KEY_STORE_PORTAL_SERVER);
		if (Utils.isEmpty(portal))
			portal = "ct10000.com";
		String host = Uri.parse(URL).getHost();
		// Example with portal ct10000.com: wlan.ct10000.com passes by the suffix test and
		// ct10000.com by equality, while xct10000.com fails because the dot is required.
		if (host == null || !(host.equalsIgnoreCase(portal) || host.toLowerCase().endsWith("." + portal))) {
			log("login url is not on the portal: " + URL);
			return result;
		}

		HttpClient newHttpClient = Caller.getNewHttpClient();
		HttpPost loginRequest = new HttpPost(URL);
		loginRequest.addHeader("User-Agent", "CDMA+WLAN");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The stored values are DES-encoded and are decrypted only here, just before being posted
		// as form fields.
		params.add(new BasicNameValuePair("UserName", DES.decrypt(accountCode)));
		params.add(new BasicNameValuePair("Password", DES.decrypt(accountPasswd)));
		params.add(new BasicNameValuePair("button", "Login"));
		params.add(new BasicNameValuePair("FNAME", "0"));
		params.add(new BasicNameValuePair("bVersion", "1.2.6"));
		params.add(new BasicNameValuePair("OriginatingServer",
				"http://www.baidu.com"));

		try {
			// Any exception from here on is only logged, and login returns false.
			loginRequest.setEntity(new UrlEncodedFormEntity(params,
					HTTP.UTF_8));
			HttpResponse loginResp = newHttpClient.execute(loginRequest);
			String strResult = EntityUtils.toString(loginResp.getEntity());

			log("portal function login url: " + URL + "; login accountCode: " + accountCode
					+ "; login password: ***"
					+ "; return string: " + strResult);

			// ResponseCode:
			// 50,成功，消息包含标签<LogoffURL>，表示下线方式
			// 100，失败

			boolean isSucc = false;
			if (strResult != null) {
				Pattern patternRedirect = Pattern
						.compile("(.*)(<ResponseCode>)(.*)(</ResponseCode>)(.*)");
				// The reply is not flattened, so the tags must share one line to match.
				Matcher matcher = patternRedirect.matcher(strResult);
				if (matcher.find()) {
					MatchResult matchResult = matcher.toMatchResult();
					// 获取status
					String code = matchResult.group(3);
					// Stored before the check, so a failure code such as 100 also becomes
					// loginCode.
					this.loginCode = code;
					
					// Only 50 is a direct success; a LogoffURL in the same reply becomes the
					// logout address.
					if ("50".equals(code)) {
						// 登录成功
						isSucc = true;

						patternRedirect = Pattern
								.compile("(.*)(<LogoffURL>)(.*)(</LogoffURL>)(.*)");
						matcher = patternRedirect.matcher(strResult);
						if (matcher.find()) {
							matchResult = matcher.toMatchResult();
							String portalLogoutUrl = matchResult.group(3);
							this.setLogoutUrl(context, portalLogoutUrl);
						}
					}
				}
			}
			// Without code 50, the ping fallback decides. If the device is connected and
			// pingNetUrl answers within 3000 ms, it counts as logged in and loginCode is forced to
			// "50".
			if (isSucc) {
				result = true;
			} else if (strResult == null) {
				if (HandsetUtil.isConnectedChinaNet(context)
						&& PingUtil.isReachable(this.pingNetUrl, 3000)) {
					this.loginCode = "50";
					result = true;
				} else {
					log("login portal fail: the server return null ");
				}
			} else {
				// A reply without 50 and a failed ping sets "100". When not connected, login
				// returns false and keeps whatever code the reply carried.
				if (HandsetUtil.isConnectedChinaNet(context)) {
					if (PingUtil.isReachable(this.pingNetUrl, 3000)) {
						// 连接中国网，并且重定向能ping通
						this.loginCode = "50";
						result = true;
					} else {
						// 重定向无法ping通
						this.loginCode = "100";
					}
				} else {
					// 未连接中国网
					return result;
				}
			}
		} catch (Exception e) {
			log(e.toString());
		}
		return result;
	}

}
