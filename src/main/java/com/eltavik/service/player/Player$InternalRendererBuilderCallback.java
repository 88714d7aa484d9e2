/*
 * Receives the outcome of one renderer build started by Player.prepare and applies it to that
 * Player, unless the build has been cancelled. On error it clears the player's pending callback,
 * forwards the exception to every listener, sets renderer state 1 and sends a state notification.
 * On success it replaces empty renderer slots, then records track names, the primary renderer,
 * codec counters, chunk sources and the bandwidth meter on the player. After that it applies the
 * surface and track choices, passes the renderers to exoPlayer.a and sets renderer state 3.
 */
package com.eltavik.service.player;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.MultiTrackChunkSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;

class Player$InternalRendererBuilderCallback implements Player$RendererBuilderCallback {

    final Player player;
    /**
     * Set only by Player.prepare and Player.release, when a newer build supersedes this one or the
     * player is released.
     */
    boolean cancelled;

    Player$InternalRendererBuilderCallback(Player player) {
        this.player = player;
    }

    @Override
    public final void onRenderersError(Exception e) {
        if (!cancelled) {
            // The pending callback is cleared first, so a later prepare or release has no finished
            // build to cancel.
            player.rendererBuilderCallback = null;
            for (Player$Listener listener : player.listeners) {
                listener.onError(e);
            }
            player.rendererState = 1;
            player.notifyStateChanged();
        }
    }

    @Override
    public final void onRenderersBuilt(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        if (!cancelled) {
            player.rendererBuilderCallback = null;
            String[][] trackNames = new String[4][];
            MultiTrackChunkSource[] chunkSources = new MultiTrackChunkSource[4];
            // Expects at least four renderers; a shorter array throws
            // ArrayIndexOutOfBoundsException. Slots 0 to 3 line up with the type numbers that
            // selectTrack uses.
            for (int i = 0; i < 4; i++) {
                if (renderers[i] == null) {
                    // Convert a null renderer to a dummy renderer.
                    renderers[i] = new DummyTrackRenderer();
                }
                // Configure the track names array with one entry for each track in the chunk source.
                if (trackNames[i] == null) {
                    trackNames[i] = new String[chunkSources[i] == null ? 1 : chunkSources[i].a.length];
                }
            }
            // Complete preparation.
            player.trackNames = trackNames;
            player.primaryRenderer = renderers[0];
            // Codec counters come from renderer 0 if it is a MediaCodecTrackRenderer, otherwise
            // from renderer 1 if that one is, otherwise they are null.
            player.codecCounters = player.primaryRenderer instanceof MediaCodecTrackRenderer
                    ? ((MediaCodecTrackRenderer) player.primaryRenderer).a : renderers[1] instanceof MediaCodecTrackRenderer
                    ? ((MediaCodecTrackRenderer) renderers[1]).a : null;
            player.chunkSources = chunkSources;
            player.bandwidthMeter = bandwidthMeter;
            // Runs after primaryRenderer is set, so a surface given to setSurface before the build
            // finished now reaches the renderer; earlier it would have been a no-op.
            player.setSurfaceActive(false);
            // Applies the stored index for types 0, 1 and 2; with the constructor's defaults,
            // types 0 and 1 use index 0 and type 2 uses -1.
            player.selectTrack(0);
            player.selectTrack(1);
            player.selectTrack(2);
            player.exoPlayer.a(renderers);
            player.rendererState = 3;
        }
    }
}
