// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.drm.UnsupportedDrmException).
package com.google.android.exoplayer.drm;

/**
 * Holds a reason code only, with no cause.
 */
public class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
