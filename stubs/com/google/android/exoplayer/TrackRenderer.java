// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.TrackRenderer): renders nothing.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer {
    /**
     * Called by the stand-in ExoPlayer off the main thread when it prepares: reads what the media
     * says about itself and returns its duration in ms, or ExoPlayer.UNKNOWN_TIME.
     */
    protected long prepare() throws IOException {
        return ExoPlayer.UNKNOWN_TIME;
    }
}
