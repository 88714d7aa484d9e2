// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.ExoPlaybackException).
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
