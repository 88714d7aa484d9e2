/*
 * Builds the renderers for one media file read through an extractor. A URI data source, made with
 * the service as its context and the given user agent, feeds one extractor sample source. The
 * video renderer and the audio renderer both read from that source, and the finished array goes
 * back through the callback.
 */
package com.eltavik.service.player;

import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for one media file read by an extractor (the mp4 of video mode): video in slot 0, audio
 * in slot 1, both on the same sample source.
 */
public class ExtractorRendererBuilder implements Player$RendererBuilder {
    /**
     * Used twice: as the data source's context and as the source of the audio capabilities.
     */
    final PlayListService service;
    final String userAgent;
    final Uri uri;
    final Extractor extractor;

    public ExtractorRendererBuilder(PlayListService service, String userAgent, Uri uri, Extractor extractor) {
        this.service = service;
        this.userAgent = userAgent;
        this.uri = uri;
        this.extractor = extractor;
    }

    @Override
    public final void buildRenderers(Player player, Player$RendererBuilderCallback callback) {
        DefaultUriDataSource dataSource = new DefaultUriDataSource(service, userAgent);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, extractor);
        // The array has four slots but only slots 0 and 1 are filled here; slots 2 and 3 stay
        // null.
        TrackRenderer[] renderers = new TrackRenderer[4];
        // Both renderers report their events to the player, on the player's handler.
        renderers[0] = new MediaCodecVideoTrackRenderer(sampleSource, player.handler, player);
        renderers[1] = new MediaCodecAudioTrackRenderer(sampleSource, player.handler, player, service.audioCapabilities);
        callback.onRenderersBuilt(renderers, null);
    }
}
