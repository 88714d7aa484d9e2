/*
 * Callbacks through which Player reports video size, errors and playback state changes.
 */
package com.eltavik.service.player;

public interface Player$Listener {
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    void onError(Exception e);

    void onStateChanged(boolean playWhenReady, int playbackState);
}
