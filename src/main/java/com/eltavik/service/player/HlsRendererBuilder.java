/*
 * Builds the renderers for an HLS stream given by URL. A URI data source, made with the service as
 * its context and the given user agent, feeds an HLS sample source. A single audio renderer reads
 * that source and goes back through the callback.
 */
package com.eltavik.service.player;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for an HLS audio stream (a track's playback URL): audio in slot 1 only.
 */
public class HlsRendererBuilder implements Player$RendererBuilder {
    final PlayListService service;
    final String userAgent;
    final String url;
    /**
     * Passed in by the caller, whereas the extractor builder reads the capabilities from the
     * service.
     */
    final AudioCapabilities audioCapabilities;

    public HlsRendererBuilder(PlayListService service, String userAgent, String url, AudioCapabilities audioCapabilities) {
        this.service = service;
        this.userAgent = userAgent;
        this.url = url;
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    public final void buildRenderers(Player player, Player$RendererBuilderCallback callback) {
        DefaultUriDataSource dataSource = new DefaultUriDataSource(service, userAgent);
        HlsSampleSource sampleSource = new HlsSampleSource(url, dataSource);
        // Audio sits in slot 1, as in the extractor builder. Slot 0 and the remaining slots stay
        // null, so nothing renders video.
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[1] = new MediaCodecAudioTrackRenderer(sampleSource, player.handler, player, audioCapabilities);
        callback.onRenderersBuilt(renderers, null);
    }
}
