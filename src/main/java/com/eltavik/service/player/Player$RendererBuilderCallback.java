/*
 * Receives a renderer build's result: either its error or the renderers with a bandwidth meter.
 */
package com.eltavik.service.player;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

public interface Player$RendererBuilderCallback {
    void onRenderersError(Exception e);

    void onRenderersBuilt(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter);
}
