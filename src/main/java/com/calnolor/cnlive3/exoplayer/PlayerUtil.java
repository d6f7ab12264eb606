package com.calnolor.cnlive3.exoplayer;

import android.content.Context;
import android.os.Build;

import com.calnolor.cnlive3.util.PackageUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Player setup: a cookie store for the stream hosts and the user agent sent with playlist loads.
 */
public class PlayerUtil {
    private static final CookieManager defaultCookieManager = new CookieManager();

    static {
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public static void init() {
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
    }

    /** e.g. "cnlive3/3.0 (Linux;Android 15) ExoPlayerLib/1.x" */
    public static String getUserAgent(Context context) {
        return "cnlive3/" + PackageUtils.getVersionName(context) + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/1.x";
    }
}
