/*
 * Stand-in for ExoPlayer's Util (not served): the one constant the app reads.
 */
package com.google.android.exoplayer.util;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
