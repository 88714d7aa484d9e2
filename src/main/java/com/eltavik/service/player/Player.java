/*
 * Wraps an ExoPlayer and turns an asynchronous renderer build into playback state for its
 * listeners. prepare cancels any running build, reports preparing and hands a fresh callback to
 * the renderer builder. That callback later installs renderers, track choices, the surface and
 * counters on this object, or reports the error. notifyStateChanged combines rendererState with
 * the ExoPlayer's own state and calls listeners only when the result or playWhenReady changes. The
 * surface can be set at any time and is passed to the primary renderer once one exists.
 */
package com.eltavik.service.player;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.ExoPlayer.Factory;
import com.google.android.exoplayer.ExoPlayer.Listener;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.MultiTrackChunkSource;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.BandwidthMeter.EventListener;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Player implements ExoPlayer.Listener, MediaCodecAudioTrackRenderer.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, ChunkSampleSource.EventListener,
        HlsSampleSource.EventListener, BandwidthMeter.EventListener, MetadataTrackRenderer.MetadataRenderer<Map<String, Object>>,
        TextRenderer {

    final  Player$RendererBuilder rendererBuilder;
    final ExoPlayer exoPlayer;
    private final PlayerControl playerControl;
    final  Handler handler;
    /**
     * Each loop over a CopyOnWriteArrayList walks a snapshot, so listeners may be added or removed
     * during a callback without disturbing the loop.
     */
    final  CopyOnWriteArrayList<Player$Listener> listeners;

    /**
     * 1 after construction, release or an error; 2 while a renderer build runs; 3 once its
     * renderers are installed.
     */
    int rendererState;
    /**
     * Last playback state and playWhenReady sent to listeners, checked against fresh values in
     * notifyStateChanged; they start as STATE_IDLE and false.
     */
    private int playbackState;
    private boolean playWhenReady;
    /**
     * Callback of the build in progress, or null once that build has finished or the player was
     * released.
     */
    Player$InternalRendererBuilderCallback rendererBuilderCallback;
    private Player$InfoListener infoListener;
    Player$CaptionListener captionListener;
    Player$Id3MetadataListener id3MetadataListener;

    int rendererCount;
    /**
     * One entry per track type 0 to 3; all start at 0 except type 2, which starts at -1.
     */
    int[] selectedTrackIndices;
    String[][] trackNames;
    MultiTrackChunkSource[] chunkSources;
    CodecCounters codecCounters;
    TrackRenderer primaryRenderer;
    BandwidthMeter bandwidthMeter;
    boolean ready;
    Format videoFormat;
    /**
     * Kept so a surface set before the renderers exist can be applied when they arrive.
     */
    private Surface surface;
    /**
     * Set while the app is in the background; the video track selected before then is kept in
     * trackToRestore.
     */
    boolean backgrounded;
    int trackToRestore;

    public Player(Player$RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        exoPlayer = ExoPlayer.Factory.a();
        exoPlayer.a(this);
        playerControl = new PlayerControl(exoPlayer);
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        playbackState = ExoPlayer.STATE_IDLE;
        rendererState = 1;
        selectedTrackIndices = new int[4];
        selectedTrackIndices[2] = -1;
    }

    /**
     * Builds the renderers again; a build still running is cancelled. Listeners hear the preparing
     * state at once, the rest follows from the built renderers.
     */
    public final void prepare() {
        if (rendererBuilderCallback != null) {
            rendererBuilderCallback.cancelled = true;
        }
        // Drops the format recorded for earlier media; a(int, Format) sets it again.
        videoFormat = null;
        // Setting 2 first makes notifyStateChanged report STATE_PREPARING without asking the
        // ExoPlayer.
        rendererState = 2;
        notifyStateChanged();
        // The callback is stored before the build starts, so a builder that answers synchronously
        // finds it in place and its null-out afterwards is not overwritten.
        rendererBuilderCallback = new Player$InternalRendererBuilderCallback(this);
        rendererBuilder.buildRenderers(this, rendererBuilderCallback);
    }

    /**
     * Stops any pending build from applying its result and drops the surface reference before
     * calling exoPlayer.d().
     */
    public final void release() {
        if (rendererBuilderCallback != null) {
            rendererBuilderCallback.cancelled = true;
            rendererBuilderCallback = null;
        }
        rendererState = 1;
        surface = null;
        exoPlayer.d();
    }

    /**
     * Does nothing until a build has set chunkSources. type indexes both selectedTrackIndices and
     * chunkSources, so it must be 0 to 3.
     */
    final void selectTrack(int type) {
        if (chunkSources != null) {
            int selectedTrackIndex = selectedTrackIndices[type];
            // An index of -1 disables the renderer.
            if (selectedTrackIndex == -1) {
                exoPlayer.a(type, false);
            } else if (chunkSources[type] == null) {
                exoPlayer.a(type, true);
            } else {
                // The value from exoPlayer.b() is saved, false is passed to exoPlayer.a while the
                // track changes, and the saved value is passed back at the end.
                boolean playWhenReady = exoPlayer.b();
                exoPlayer.a(false);
                exoPlayer.a(type, false);
                exoPlayer.a(chunkSources[type], selectedTrackIndex);
                exoPlayer.a(type, true);
                exoPlayer.a(playWhenReady);
            }
        }
    }

    @Override
    public final void a(int width, int height, float pixelWidthHeightRatio) {
        for (Player$Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public final void a(int trackType, Format format) {
        if (infoListener != null && trackType == 0) {
            videoFormat = format;
        }
    }

    public final void seekTo(long positionMs) {
        exoPlayer.a(positionMs);
    }

    /**
     * Stores the surface and passes it through setSurfaceActive(false); before a build this has no
     * effect, and onRenderersBuilt applies the stored surface later.
     */
    public final void setSurface(Surface surface) {
        this.surface = surface;
        setSurfaceActive(false);
    }

    @Override
    public final void a(ExoPlaybackException exception) {
        rendererState = 1;
        for (Player$Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    /**
     * No effect before a build installs primaryRenderer. true sends the surface through
     * exoPlayer.b, false through exoPlayer.a, with the same renderer and surface.
     */
    public final void setSurfaceActive(boolean activated) {
        if (primaryRenderer != null) {
            if (activated) {
                exoPlayer.b(primaryRenderer, surface);
            } else {
                exoPlayer.a(primaryRenderer, surface);
            }
        }
    }

    // Getters

    public final long getCurrentPosition() {
        return exoPlayer.f();
    }

    @Override
    public final void c() {
        notifyStateChanged();
    }

    /**
     * Example: with rendererState 3 and exoPlayer.a() returning STATE_IDLE, the result is
     * STATE_PREPARING; if the last report was also preparing with the same playWhenReady, no
     * listener is called.
     */
    final void notifyStateChanged() {
        boolean playWhenReady = exoPlayer.b();
        int playbackState;
        if (rendererState == 2) {
            playbackState = ExoPlayer.STATE_PREPARING;
        } else {
            playbackState = exoPlayer.a();
            if (rendererState == 3
                    && playbackState == ExoPlayer.STATE_IDLE) {
                // Renderers are built but the player still reports idle.
                playbackState = ExoPlayer.STATE_PREPARING;
            }
        }
        // The cached pair changes only when the new state differs, so repeated calls with no
        // change stay silent.
        if (this.playWhenReady != playWhenReady ||
                this.playbackState != playbackState) {
            for (Player$Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }
    }

}
