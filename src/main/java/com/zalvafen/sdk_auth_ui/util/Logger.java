/*
 * Thin wrappers over android.util.Log at the info, verbose, debug, warn and error levels. Each is gated
 * by DEBUG, which is always true here, so every call logs; e replaces null content with "ERROR".
 */
package com.zalvafen.sdk_auth_ui.util;

import android.util.Log;

/**
 * 操作日志
 */
public final class Logger {
	private static final Boolean DEBUG = true;

	public static void i(String TAG, String content) {
		if (DEBUG) {
			Log.i(TAG, content);
		}
	}

	public static void v(String TAG, String content) {
		if (DEBUG) {
			Log.v(TAG, content);
		}
	}

	public static void d(String TAG, String content) {
		if (DEBUG) {
			Log.d(TAG, content);
		}
	}

	public static void w(String TAG, String content) {
		if (DEBUG) {
			Log.w(TAG, content);
		}
	}

	public static void e(String TAG, String content) {
		if (DEBUG) {
			if (content == null) {
				content = "ERROR";
			}
			Log.e(TAG, content);
		}
	}

}
