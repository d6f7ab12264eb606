/*
 * Implements the player's state, info and internal-error callbacks by writing each event to the
 * debug log with the seconds elapsed in the session. sessionStartTimeMs must hold a
 * SystemClock.elapsedRealtime reading taken when the session starts, since every timestamp is
 * measured against it. Left at zero, the times count from boot.
 */
package com.calnolor.cnlive3.exoplayer;

import android.os.SystemClock;
import android.util.Log;

import com.calnolor.cnlive3.exoplayer.player.DemoPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Logs a playback session's states, loads and errors with the time since sessionStartTimeMs.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {
    private static final String TAG = "EventLogger";
    public long sessionStartTimeMs;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onStreamLoaded(String uri, List<String> segments) {
        Log.d(TAG, "streamLoaded [" + getSessionTimeString() + ", " + uri + ", " + segments.size() + " segments]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", rendererInitError]", e);
    }

    /** Seconds since the session started, e.g. "12.35". */
    public String getSessionTimeString() {
        // Milliseconds are divided by 1000.0f and printed with two decimals in US format, so a gap
        // of 12340 ms gives "12.34".
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000.0f);
    }
}
