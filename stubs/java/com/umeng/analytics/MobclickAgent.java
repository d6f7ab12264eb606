/*
 * Stand-in for Umeng's session analytics (not served): screens report their resume and pause here,
 * and nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
