/*
 * Stand-in for ExoPlayer's AudioCapabilities (not served): the encodings an audio output takes.
 */
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
    public final int[] supportedEncodings;

    public AudioCapabilities(int[] supportedEncodings) {
        this.supportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
    }
}
