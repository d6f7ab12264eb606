package com.dallario.wifi;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's mobile data switch, used to open the card over the mobile network.
 */
public final class GprsUtil {
	private GprsUtil() {
	}

	public static boolean isMobileEnabled(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
	}

	/** Switches mobile data where the platform lets this app (a system call); false where not. */
	public static boolean setMobileDataEnabled(Context context, boolean enabled) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			TelephonyManager.class.getMethod("setDataEnabled", boolean.class).invoke(tm, enabled);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
