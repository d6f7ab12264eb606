/*
 * Wraps android.util.Log with a tag builder that adds "videochina_" and caps the length, and a
 * debug logger that writes only when the tag is loggable at DEBUG.
 */
package com.calnolor.cnlive3.util;

import android.util.Log;

public class LogUtils {

    private static final int prefixLength = "videochina_".length();


    /**
     * 获取log tag  用于LogUtils.logDebug以及LogUtils.logError
     * @param classTag  类名
     * @return  "videochina_" + "类名"
     */
    public static String getTag(Class classTag) {
        String tag = classTag.getSimpleName();
        // Simple names over 12 characters are cut to 11: "AlarmReceiver" becomes
        // "videochina_AlarmReceiv", 22 characters.
        return tag.length() > 23 - prefixLength ? "videochina_" + tag.substring(0,
                23 - prefixLength - 1) : "videochina_" + tag;
    }

    /**
     * Log.debug的简化 增加可开启选项
     */
	public static void logDebug(String tag , String msg) {
        // Debug output for a tag stays hidden until that tag's level is raised.
        if(Log.isLoggable(tag, Log.DEBUG)){
            Log.d(tag, msg);
        }
	}

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException( String tag, String msg, Throwable tr){
        Log.e(tag, msg, tr);
    }
}
