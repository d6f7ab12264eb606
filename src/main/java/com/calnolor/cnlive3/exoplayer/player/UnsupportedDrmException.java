package com.calnolor.cnlive3.exoplayer.player;

/**
 * A protected stream this device can't play; reason 0 is no DRM support, 1 an unsupported
 * scheme, anything else unknown.
 */
public class UnsupportedDrmException extends Exception {
    public static final int REASON_NO_DRM = 0;
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_UNKNOWN = 2;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
