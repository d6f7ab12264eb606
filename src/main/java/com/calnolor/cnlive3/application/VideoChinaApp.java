package com.calnolor.cnlive3.application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The Application: holds the use-period flags read by the screens and the probes, the shared Volley
 * queue, and sets up the image loader before any screen uses it.
 */
public class VideoChinaApp extends Application {
    /** True while a use period is active; cleared when no app screen is in the foreground. */
    public static boolean appReady = false;
    /** Start of the current use period, in milliseconds. */
    public static long startTime = 0;
    /** Launches of this process, sent as the probes' sid. */
    public static int launchCount = 0;

    private static VideoChinaApp instance;
    private RequestQueue requestQueue;

    public static VideoChinaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        launchCount++;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
