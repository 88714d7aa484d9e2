// Stand-in for ExoPlayer r1 (com.google.android.exoplayer.ExoPlayer): a clock-driven player that decodes
// and draws nothing. Short member names are the ones the project calls.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.chunk.MultiTrackChunkSource;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare (a(renderers)) goes preparing, then buffering and ready once the renderers have read their
 * media on a background thread; the position runs on the wall clock while ready and playWhenReady;
 * reaching the duration ends it. Listeners are called on the looper the player was created on.
 */
public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public static final class Factory {
        /**
         * Takes no renderer count, unlike ExoPlayer.Factory.newInstance, which fixes the number of
         * renderers.
         */
        public static ExoPlayer a() {
            return new ExoPlayer();
        }
    }

    public interface Listener {
        /** The playback state or playWhenReady changed; read them from the player. */
        void c();

        void a(ExoPlaybackException e);
    }

    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long clockStartMs;
    private long durationMs = UNKNOWN_TIME;
    private int generation;
    private boolean released;
    private Timer timer;
    private TimerTask endTask;

    ExoPlayer() {
        Looper looper = Looper.myLooper();
        // A thread without a looper falls back to the main looper here, unlike the library, whose
        // handler cannot be created on such a thread.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    private boolean running() {
        return !released && state == STATE_READY && playWhenReady;
    }

    public void a(Listener listener) {
        listeners.add(listener);
    }

    /** getPlaybackState */
    public int a() {
        return state;
    }

    /** getPlayWhenReady */
    public boolean b() {
        return playWhenReady;
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = f();
            clockStartMs = now();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyListeners();
        }
    }

    /** prepare: each renderer reads its media off the main thread. */
    public void a(final TrackRenderer[] renderers) {
        final int prepareGeneration = ++generation;
        state = STATE_PREPARING;
        durationMs = UNKNOWN_TIME;
        notifyListeners();
        Thread loader = new Thread(() -> {
            long duration = UNKNOWN_TIME;
            try {
                for (TrackRenderer renderer : renderers) {
                    duration = Math.max(duration, renderer.prepare());
                }
            } catch (final Exception e) {
                handler.post(() -> {
                    if (!released && prepareGeneration == generation) {
                        state = STATE_IDLE;
                        for (Listener listener : listeners) {
                            listener.a(new ExoPlaybackException(e));
                        }
                        callListeners();
                    }
                });
                return;
            }
            final long preparedDuration = duration;
            handler.post(() -> moveTo(prepareGeneration, STATE_BUFFERING));
            handler.post(() -> {
                if (!released && prepareGeneration == generation) {
                    durationMs = preparedDuration;
                    if (durationMs != UNKNOWN_TIME && positionMs > durationMs) {
                        positionMs = durationMs;
                    }
                    moveTo(prepareGeneration, STATE_READY);
                }
            });
        }, "ExoPlayer stand-in loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void moveTo(int stateGeneration, int newState) {
        if (!released && stateGeneration == generation) {
            positionMs = f();
            clockStartMs = now();
            state = newState;
            scheduleEnd();
            callListeners();
        }
    }

    /** seekTo */
    public void a(long positionMs) {
        this.positionMs = durationMs != UNKNOWN_TIME ? Math.min(Math.max(0, positionMs), durationMs) : Math.max(0, positionMs);
        clockStartMs = now();
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            // Seeking back from ended goes straight to ready here, with no buffering state in
            // between as the library's seek has.
            state = STATE_READY;
            notifyListeners();
        }
        scheduleEnd();
    }

    /** setRendererEnabled: nothing is rendered, so nothing to switch. */
    public void a(int rendererIndex, boolean enabled) {
    }

    /** Sends a track selection to a chunk source: there are none in the stand-in. */
    public void a(MultiTrackChunkSource source, int trackIndex) {
    }

    /** Sends the surface to a renderer: nothing is drawn on it. */
    public void a(TrackRenderer renderer, Surface surface) {
    }

    /** Sends the surface to a renderer and waits: nothing is drawn on it. */
    public void b(TrackRenderer renderer, Surface surface) {
    }

    /** release: stops the clock; no listener hears anything afterwards. */
    public void d() {
        positionMs = f();
        released = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** getDuration in ms, UNKNOWN_TIME until prepared. */
    public long e() {
        return durationMs;
    }

    /** getCurrentPosition in ms. */
    public long f() {
        if (!running()) {
            return positionMs;
        }
        long position = positionMs + now() - clockStartMs;
        return durationMs != UNKNOWN_TIME ? Math.min(position, durationMs) : position;
    }

    private void scheduleEnd() {
        if (endTask != null) {
            endTask.cancel();
            endTask = null;
        }
        if (running() && durationMs != UNKNOWN_TIME) {
            if (timer == null) {
                timer = new Timer("ExoPlayer stand-in clock", true);
            }
            final int endGeneration = generation;
            endTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> {
                        if (running() && endGeneration == generation) {
                            if (f() >= durationMs) {
                                positionMs = durationMs;
                                state = STATE_ENDED;
                                callListeners();
                            }
                            scheduleEnd();
                        }
                    });
                }
            };
            timer.schedule(endTask, Math.max(0, durationMs - f()));
        }
    }

    private void notifyListeners() {
        handler.post(() -> {
            if (!released) {
                callListeners();
            }
        });
    }

    private void callListeners() {
        for (Listener listener : listeners) {
            listener.c();
        }
    }
}
