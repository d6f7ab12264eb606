/*
 * Static helpers for an Android device: airplane mode, Wi-Fi on/off and connection state, local
 * and Wi-Fi IP addresses, the WebView user agent, whether mobile data uses a WAP-style APN, and a
 * proxy chosen by SIM operator code. The CHINANET_WIFI_SSID network is handled as an open network.
 * isConnectedChinaNet checks the current connection. connectChinaNet switches Wi-Fi on and
 * replaces any saved profile with a fresh one before enabling it, and disableChinaNetWifi disables
 * and removes that saved profile. The APN check runs getSelectedApnId and then isPreferredApnWap
 * against two telephony content URIs.
 */
package com.dallario.wifi;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Implements IConstants only so that LOG_TAG and CHINANET_WIFI_SSID can be used unqualified.
 */
public class HandsetUtil implements IConstants {
	
	/**
	 * Not instantiable; every method here is static.
	 */
	private HandsetUtil() {}
	/**
	 * Thrown by getSimOperator when the operator string is null or shorter than 4 characters;
	 * getWapProxy catches it and returns null.
	 */
	static class SimNotExistException extends Exception {

		private static final long serialVersionUID = -2756669138891742315L;

		
	}
	
	/**
	 * The default of 0 makes a device without this setting report false, and only the value 1
	 * counts as on.
	 */
	static boolean isAirplaneMode(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
	
	static boolean isWifiEnabled(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager service is treated as Wi-Fi being off.
		return wifiManager != null ? wifiManager.isWifiEnabled() : false;
	}

	static void openWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null) 
			wifiManager.setWifiEnabled(true);		
	}

	static void closeWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null) 
			wifiManager.setWifiEnabled(false);
	}

	/**
	 * Walks every interface and its addresses in enumeration order and returns the first
	 * non-loopback one, which may be IPv4 or IPv6 depending on that order. Any exception, or no
	 * match at all, gives the empty string.
	 */
	public static String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr != null && enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (Exception ex) {
	    }
	    return "";
	}

	public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo= wifiManager.getConnectionInfo();
        String ip = null;
        if(wifiInfo != null){
            int ipAddress=wifiInfo.getIpAddress();
            ip = ((ipAddress & 0xFF)+ "." + ((ipAddress >> 8) & 0xFF)+ "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF));
        }   
        // Null only when getConnectionInfo returned null.
        return ip;
	}

	/**
	 * Builds a throwaway WebView only to read its default user agent and then destroys it; any
	 * failure leaves the empty string.
	 */
	static String getUserAgent(Context context) {
		String ua = "";
		try {
			WebView webView = new WebView(context);
			webView.layout(0, 0, 0, 0);
			WebSettings settings = webView.getSettings();
			ua = settings.getUserAgentString();
			webView.destroy();
		} catch (Exception e) {
			
		}
		return ua;
	}

	/**
	 * True only when the active network is available, connected, of type 0 (mobile) and
	 * isPreferredApnWap agrees; every other case is false.
	 */
	public static boolean isWapConnection(Context context) {
		boolean wap = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentInfo = connectivityManager.getActiveNetworkInfo();
		if (currentInfo != null && currentInfo.isAvailable()) {
			if(currentInfo.isConnected()){
				if (currentInfo.getType() == 0 ) {
					wap = isPreferredApnWap(currentInfo, context);
				}
			}
		}
		return wap;
	}
	
	/**
	 * Asks for the Wi-Fi NetworkInfo directly, so the answer does not depend on which network is
	 * currently the active one.
	 */
	public static boolean isWiFiConnected(Context context){
		ConnectivityManager cMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(nInfo != null && nInfo.isConnected())
			return true;
		return false;
	}

	
	/**
	 * Reads the proxy and apn columns of the preferred APN's row. If the active network's extra
	 * info is non-blank and differs from that apn, the answer is whether it contains "WAP" in any
	 * case; for example "xwap" against "xnet" gives true. Otherwise WAP means the row has a
	 * non-blank proxy. An empty cursor or any exception gives false.
	 */
	private static boolean isPreferredApnWap(NetworkInfo currentInfo,
			Context context) {
		boolean preferredWap;
		String apnId = getSelectedApnId(context);
		if (apnId == null) {
			preferredWap = false;
		} else {
			String selection = "_id=?";
			String[] selectionArgs = {apnId};
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(URI_APN_TABLE, null,
						selection, selectionArgs, null);
				if (cr.moveToFirst()) {
					int indexProxy = cr.getColumnIndex("proxy");
					String proxyHost = cr.getString(indexProxy);

					int indexApn = cr.getColumnIndex("apn");
					String type = cr.getString(indexApn);
					String currentType = currentInfo.getExtraInfo();
					
					if(currentType != null &&  currentType.trim().equals("") == false && 
							currentType.equalsIgnoreCase(type) == false){
						return  currentType.toUpperCase().contains("WAP"); 
					}
					
					if (proxyHost == null || proxyHost.trim().equals("")) {
						preferredWap = false;
					} else {
						preferredWap = true;
					}
				} else
					preferredWap = false;
			} catch (Exception e) {
				preferredWap = false;
			} finally {
				// The cursor is closed on every path, including the early return above.
				if (cr != null)
					cr.close();
			}
		}
		return preferredWap;
	}

	protected static final Uri URI_APN_TABLE = Uri
			.parse("content://telephony/carriers");
	protected static final Uri URI_APN_PREFER = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Returns the _id of the first row under URI_APN_PREFER. Any Throwable, such as a null cursor
	 * or an empty result, gives null, and isPreferredApnWap then answers false.
	 */
	private static String getSelectedApnId(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(URI_APN_PREFER, null, null,null, null);
			c.moveToFirst();
			int index = c.getColumnIndex("_id");
			return c.getString(index);
		} catch (Throwable t) {

		} finally {
			if (c != null)
				c.close();
		}
		return null;

	}

	/*
	 * get wap Proxy
	 */
	public static String getWapProxy(Context context) {
		// Maps the SIM operator code to a fixed "host:port" string that parseHostAndPort can
		// split; unlisted codes or a missing SIM give null.
		try {
			String simOperator = getSimOperator(context);
			if ("46000".equals(simOperator) || "46002".equals(simOperator)) {
				return "10.0.0.172:80";
			} else if ("46001".equals(simOperator)) {
				return "10.0.0.172:80";
			} else if ("46003".equals(simOperator)) {
				return "10.0.0.200:80";
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Splits at the first colon, so "host:80" gives ["host", "80"]. With no colon, or a colon as
	 * the last character, it still returns a two-element array holding nulls. Only null input
	 * gives null.
	 */
	public static final String[] parseHostAndPort(String s) {
		if (s == null) {
			return null;
		}
		String[] pArray = new String[2];
		int sIndex = s.indexOf(":");
		if (sIndex != -1 && sIndex != s.length() - 1) {
			pArray[0] = s.substring(0, sIndex);
			pArray[1] = s.substring(sIndex + 1);
		}
		return pArray;
	}

	

	/**
	 * Callers may rely on a non-null string at least 4 characters long.
	 */
	private static String getSimOperator(Context context)
			throws SimNotExistException {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simop = tm.getSimOperator();
		if (simop == null || simop.length() < 4) {
			throw new SimNotExistException();
		}
		return simop;
	}

	/**
	 * Looks only at the current association, with a case-insensitive SSID match, and requires
	 * Wi-Fi to be enabled.
	 */
	public static boolean isConnectedChinaNet(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			// A zero IP means no address yet, so a bare association with the hotspot does not
			// count as connected. getSSID returns the name in quotes on current Android, so they
			// are stripped before the match.
			if (wifiInfo != null && wifiInfo.getIpAddress() != 0
					&& wifiInfo.getSSID() != null
					&& wifiInfo.getSSID().replace("\"", "").equalsIgnoreCase(CHINANET_WIFI_SSID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns at once if already connected. Otherwise it requests Wi-Fi on and checks again; if
	 * Wi-Fi is still not reported enabled, it returns false without trying. True means
	 * enableNetwork accepted the profile, not that an address was obtained.
	 */
	static boolean connectChinaNet(Context context) {
		if (isConnectedChinaNet(context))
			return true;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		boolean isConnectedChinaNet = false;
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			int time = 0;
			// The bound of 1 gives one attempt, and a larger bound would add retries that stop at
			// the first success.
			for (; time < 1 && !isConnectedChinaNet; time++) {
				isConnectedChinaNet = connectChinaNetWifi(wifiManager);
			}
			Log.d(LOG_TAG, "connect ChinaNet wifi and retry time = " + time
					+ "; and enable = " + isConnectedChinaNet);
		}
		return isConnectedChinaNet;
	}
	
	 /**
	  * Builds an open profile with no key management, removes any saved profile with the same SSID
	  * so none is duplicated, then adds and enables the new one. enableNetwork is called with
	  * disableOthers true, so other saved networks are disabled. A failed addNetwork returns -1,
	  * and enabling -1 returns false.
	  */
	 private static boolean  connectChinaNetWifi(WifiManager wifiManager) {
			WifiConfiguration config = new WifiConfiguration();
			// WifiConfiguration expects a text SSID in double quotes; findConfiguredNetwork
			// compares against the same quoted form.
			config.SSID = "\"" + CHINANET_WIFI_SSID + "\"";
			config.status = WifiConfiguration.Status.ENABLED;
			config.allowedAuthAlgorithms.clear();
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			WifiConfiguration tempConfig = findConfiguredNetwork(wifiManager, CHINANET_WIFI_SSID);
			if (tempConfig != null) {
				wifiManager.removeNetwork(tempConfig.networkId);
			}
			int resid = wifiManager.addNetwork(config);
			boolean enabled = wifiManager.enableNetwork(resid, true);
			
			Log.d(LOG_TAG, "connect chinanet wifi and get resid = " + resid
					+ "; and enabled = " + enabled);
			return enabled;
	}
	 
		/**
		 * Switches Wi-Fi on if it is off, then disables and removes the saved CHINANET_WIFI_SSID
		 * profile. Returns false when Wi-Fi stays off or no saved profile exists.
		 */
		public static boolean disableChinaNetWifi(Context context) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && !wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				WifiConfiguration config = new WifiConfiguration();
				config.SSID = "\"" + CHINANET_WIFI_SSID + "\"";
				config.status = WifiConfiguration.Status.ENABLED;
				config.allowedAuthAlgorithms.clear();
				config.allowedGroupCiphers.clear();
				config.allowedKeyManagement.clear();
				config.allowedPairwiseCiphers.clear();
				config.allowedProtocols.clear();
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				WifiConfiguration tempConfig = findConfiguredNetwork(wifiManager, CHINANET_WIFI_SSID);
				if (tempConfig != null) {
					// Both calls run even if the first fails, and the result is true only when
					// both succeed.
					boolean result = wifiManager.disableNetwork(tempConfig.networkId);
					boolean result2 = wifiManager.removeNetwork(tempConfig.networkId);
					Log.d(LOG_TAG, "disableNetwork chinanet  and result = " + (result && result2));
					
					return (result && result2);
				}
			}
			return false;
		}
		
		/**
		 * Linear scan of saved profiles for an exact, case-sensitive match on the quoted SSID,
		 * unlike the case-insensitive check in isConnectedChinaNet. Null entries are skipped, and
		 * the first match is returned, or null if none.
		 */
		private static WifiConfiguration findConfiguredNetwork(WifiManager wifiManager, String SSID) {
			List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
			WifiConfiguration existingConfig = null;
			for (Iterator<WifiConfiguration> iter = existingConfigs.iterator(); iter.hasNext(); ) {
				existingConfig = iter.next();
				if (existingConfig != null && ("\"" + SSID + "\"").equals(existingConfig.SSID)) {
					return existingConfig;
				}
			}
			return null;
		}
}
