/*
 * Stand-in for ExoPlayer's AudioCapabilitiesReceiver (not served): listens for HDMI audio plugs
 * and reports the output's capabilities, once on register and again on every plug change.
 */
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;

public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private static final String ACTION_HDMI_AUDIO_PLUG = "android.media.action.HDMI_AUDIO_PLUG";
    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onAudioCapabilitiesChanged(capabilities(intent));
        }
    };

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Registers and reports on every API level, whereas ExoPlayer's receiver does nothing below
     * API 21, where the HDMI audio plug broadcast does not exist.
     */
    public void register() {
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(ACTION_HDMI_AUDIO_PLUG));
        listener.onAudioCapabilitiesChanged(capabilities(sticky));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private static AudioCapabilities capabilities(Intent intent) {
        if (intent == null || intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 0) {
            return new AudioCapabilities(new int[]{AudioFormat.ENCODING_PCM_16BIT});
        }
        return new AudioCapabilities(intent.getIntArrayExtra("android.media.extra.ENCODINGS"));
    }
}
