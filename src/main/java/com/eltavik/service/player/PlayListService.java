/*
 * Runs playback for a list of tracks or a single video, building the player on demand and
 * publishing state changes to bound clients. Clients call startAndBind, which starts and binds the
 * service and registers their receiver for the broadcasts that update() sends when the observed
 * PlayerState notifies. Tracks go through playTrack, which loads chunks and then calls
 * preparePlayer; setVideo does the same through VideoLoadAction. Positions and durations are
 * cached per mode, chosen by whether video is non-null, so a released player can be rebuilt at the
 * same point. When a track ends, the player listener moves to the next track or resets.
 */
package com.eltavik.service.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.ChunkList;
import com.eltavik.model.Track;
import com.eltavik.model.Video;
import com.eltavik.utils.Http;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.extractor.ts.TsExtractor;
import com.google.android.exoplayer.util.Util;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Playlist management service.
 * Uses PlayListHistoryManager for history tracking.
 */
public class PlayListService extends Service implements Observer {
    /**
     * Observed by this service from onCreate on, so its notifications reach update() and are
     * broadcast to clients.
     */
    public PlayerState state = new PlayerState();
    /**
     * Current track in audio mode
     */
    public Track currentTrack;
    /**
     * Current video in video mode
     */
    public Video video;
    /**
     * Current surface in video mode
     */
    public Surface surface;

    public ArrayList<Track> tracks;
    public PlayListHistoryManager<Track> history; // history mode manager
    /**
     * When true, getNextTrack asks history for the next track instead of walking tracks in order.
     */
    public boolean historyMode = false;
    public Player player;
    // player internals
    AudioCapabilities audioCapabilities;
    /**
     * Source of the next player to build, set by the chunk load callback in playTrack or by
     * VideoLoadAction before preparePlayer runs.
     */
    Uri uri;
    /**
     * Starts at 0, which preparePlayer's switch rejects, so a load must set it before the first
     * player is built.
     */
    int sourceType;
    /**
     * Set when a player is created or after a player error, and cleared once prepare() has run, so
     * the next preparePlayer call prepares again after a failure.
     */
    boolean needsPrepare;
    /**
     * Cached positions and durations in ms, one pair per mode; the video pair is used whenever
     * video is non-null, the audio pair otherwise.
     */
    long audioPosition = 0;
    private long audioDuration = 0;
    long videoPosition = 0;
    long videoDuration = 0;
    /**
     * Returned from every onBind; ServiceConnectionListener casts it back to reach this instance.
     */
    IBinder binder = new LocalBinder(this);
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

    public PlayListService() {
        super();

        tracks = new ArrayList<>();

        history = new PlayListHistoryManager<>();
        // The list is shared by reference, so enqueue and clearPlaylist changes reach history, and
        // playTrack's round check compares against the live list.
        history.playlist = tracks;
    }

    /**
     * Service interface, should be called when some activity want to bind to service and get access to player.
     *
     * @param context    activity context
     * @param connection connection handling
     */
    public static void startAndBind(Context context, PlayListServiceConnection connection) {
        // Starting before binding keeps the service running after the last client unbinds; a
        // failure here is only logged.
        try {
            Intent intent = new Intent(context, PlayListService.class);
            context.startService(intent);

            context.bindService(intent, connection.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.w("PlaylistService", "fail " + e.getMessage());
            e.printStackTrace();
        }
        // Registered even when starting or binding threw; the action must match the one update()
        // broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(connection.stateReceiver, new IntentFilter("com.eltavik.service.player.STATE_SERVICE"));
    }

    public static void stopAndUnbind(Context context, PlayListServiceConnection connection) {
        // Undoes both steps of startAndBind, so the connection must have been bound by it first.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(connection.stateReceiver);
        context.unbindService(connection.serviceConnection);
    }

    /**
     * Provide next track to play based on position and history mode.
     *
     * @param track track position in play list
     * @return track next (following) in play list
     */
    final Track getNextTrack(Track track) {
        Track next = null;
        if (historyMode) {
            next = history.getNext(track);
        } else if (track == null) {
            if (tracks.size() > 0) {
                next = tracks.get(0);
            }
        } else {
            // Example with tracks [A, B, C]: B is at 1, 1 < 2, so C; C is at 2, not below 2, so
            // null. A track missing from a non-empty list gives index -1 and so the first track.
            int index = tracks.indexOf(track);
            if (index < (tracks.size() - 1)) {
                next = tracks.get(index + 1);
            }
        }
        return next;
    }

    /**
     * Release player, keeping its position.
     */
    public final void release() {
        // release audio player
        if (player != null) {
            // Saves the position into the current mode's cache so preparePlayer can seek back to
            // it.
            if (video != null) {
                videoPosition = player.getCurrentPosition();
            } else {
                audioPosition = player.getCurrentPosition();
            }

            player.release(); // stop playing
            player = null;
            // Only reached with a player, so a second release in a row changes nothing.
            state.setState(PlayerState.STATE_PAUSED);
        }
    }

    /**
     * Seek to the given position, or cache it while no player exists.
     */
    public final void seekTo(int positionMs) {
        // Reading the position also refreshes the current mode's cache.
        long position = getCurrentPosition();
        long duration = getDuration();
        // With a player, the seek is passed on only when the current position is non-zero; without
        // one, the target is cached for the next preparePlayer when the cached position is below
        // the cached duration.
        if (player != null) {
            if (position != 0) {
                player.seekTo(positionMs);
            }
        } else {
            if (position < duration) {
                if (video != null) {
                    videoPosition = positionMs;
                } else {
                    audioPosition = positionMs;
                }
            }
        }
    }

    /**
     * Set or clear history mode to create a progressive queue.
     *
     * @param enabled true to force history mode
     */
    public final void setHistoryMode(boolean enabled) {
        historyMode = enabled;
        // The state's play-when-ready flag follows the mode.
        state.setPlayWhenReady(historyMode);
    }

    public final boolean containsTrack(Track track) {
        return tracks.contains(track);
    }

    /**
     * Play the track following the current one, if any.
     */
    public final void playNext() {
        // Outside history mode a null currentTrack yields the first track; at the end of the list
        // nothing happens.
        Track next = getNextTrack(currentTrack);
        if (null != next) {
            playTrack(next);
        }
    }

    /**
     * Can be invoked when you want to enqueue without playing
     *
     * @param track track to push
     */
    public final void enqueue(Track track) {
        // Duplicates are kept; indexOf in getNextTrack then finds only the first copy, so playback
        // continues after that copy.
        tracks.add(track);
    }

    /**
     * Reset player, will be recreated from new playTrack.
     */
    public final void reset() {
        // The current mode's cached position is cleared even without a player.
        if (video != null) {
            videoPosition = 0;
        } else {
            audioPosition = 0;
        }
        // Track and state are cleared only when a player existed, so reset without one leaves
        // currentTrack as it is.
        if (player != null) {
            player.release();
            player = null;
            state.setSubtitle(null);
            currentTrack = null;
            state.setState(PlayerState.STATE_ENDED);
        }
    }

    /**
     * Play a track, if the play list contains it.
     *
     * @param track track to play
     */
    public final void playTrack(final Track track) {
        // Tracks not in the list are ignored, so they must be enqueued first.
        if (tracks.contains(track)) {
            final ChunkList chunks = track.chunks;
            state.setTitle("addTrack: " + track.uuid);
            state.setSubtitle(track.uuid);
            currentTrack = track;

            // Rounds: with playlist [A, B] and played [A], playing B adds it, played then contains
            // all tracks and is emptied for the next round.
            if (!history.played.contains(track)) {
                history.played.add(track);
                // start a new round once every track has been played
                if (history.played.containsAll(history.playlist)) {
                    history.played.clear();
                }
            }

            // Playback starts only after the chunks load; until then only title, subtitle and
            // currentTrack have changed.
            chunks.load().then(new PromiseAction() {
                @Override
                public final void call(Object arg) {
                    // Type 2 makes preparePlayer use the HLS renderer builder on the chunk list
                    // URL.
                    sourceType = 2;
                    uri = Uri.parse(chunks.url);
                    video = null; // audio mode from here on, so positions go to the audio cache
                    // Dropping the old player makes preparePlayer build a new one for the new uri.
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    // The old position, kept by a release() too, belongs to the previous track and
                    // would otherwise be applied as a seek on the new one.
                    audioPosition = 0; // must be resetted
                    state.setSubtitle(track.uuid);
                    currentTrack = track;
                    preparePlayer();
                }
            }).fail(new PromiseAction() {
                @Override
                public final void call(Object arg) {
                    ((Exception) arg).printStackTrace();
                    // A failed load only sets the error state; currentTrack still points to the
                    // requested track.
                    state.setState(PlayerState.STATE_ERROR);
                }
            });

        }
    }

    /**
     * Erase history and playlist, reset player.
     */
    public final void clearPlaylist() {
        // history.playlist is this same list, so it empties too; reset runs last and clears
        // currentTrack when a player exists.
        tracks.clear();
        history.played.clear();
        reset();
    }

    /**
     * Switch to video mode: the video is loaded, then VideoLoadAction picks its mp4 and prepares
     * the player; a failed load sets the error state.
     *
     * @param video video to play
     */
    public final void setVideo(Video video) throws PlayListException {
        // Throws before any load starts, so current playback is left untouched.
        if (video == null) {
            throw new PlayListException("no video to play");
        }
        // The load is asynchronous: setVideo returns before the video becomes current or its
        // player is built.
        video.load().then(new VideoLoadAction(this, video)).fail(new ErrorAction(this));
    }

    /**
     * Video mode: keep the surface to draw on and hand it to the current player.
     */
    public final void setSurface(Surface surface) {
        // Kept so preparePlayer can attach it when it builds a player later.
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
            player.setSurfaceActive(true);
        }
    }

    /**
     * Take the surface away before it is destroyed; the player waits until it is let go.
     */
    public final void clearSurface() {
        // Cleared here too, so a player built later is not handed this surface.
        surface = null;
        if (player != null) {
            player.setSurface(null);
            player.setSurfaceActive(true);
        }
    }

    /**
     * Current player position (cached)
     */
    public final long getCurrentPosition() {
        // A live player is the source of truth and refreshes the cache; otherwise the current
        // mode's cache is returned, such as the position saved by release.
        if (player != null) {
            long position = player.getCurrentPosition();
            if (video != null) {
                videoPosition = position;
            } else {
                audioPosition = position;
            }
            return position;
        } else {
            return video != null ? videoPosition : audioPosition;
        }
    }

    /**
     * Current player duration (cached)
     */
    public final long getDuration() {
        // Nonpositive player values fall back to the current mode's cache, so a player reporting 0
        // yields the last known duration; the result is written back, so the cache holds the last
        // returned value.
        long duration = 0;
        if (player != null) {
            duration = player.exoPlayer.e();
        }
        if (player == null || duration <= 0) {
            duration = video != null ? videoDuration : audioDuration;
        }
        if (video != null) {
            videoDuration = duration;
        } else {
            audioDuration = duration;
        }
        return duration;
    }

    /**
     * Builds the player once for the current uri and sourceType, seeks it to the cached position
     * and prepares it; when a player already exists only the re-prepare after an error, the
     * surface step and the final call run.
     */
    public final void preparePlayer() {
        if (player == null) {
            state.setTitle("preparing");
            String userAgent = Http.USER_AGENT;
            Player$RendererBuilder rendererBuilder;
            // Each sourceType picks a renderer builder: tracks arrive as 2 (HLS) and videos as 3
            // (Mp4Extractor); any other value, including the initial 0, throws.
            switch (sourceType) {
                case 3:
                    rendererBuilder = new ExtractorRendererBuilder(this, userAgent, uri, new Mp4Extractor());
                    break;
                case 10:
                    rendererBuilder = new ExtractorRendererBuilder(this, userAgent, uri, new Mp4Extractor());
                    break;
                case 4:
                    rendererBuilder = new ExtractorRendererBuilder(this, userAgent, uri, new Mp3Extractor());
                    break;
                case 5:
                    rendererBuilder = new ExtractorRendererBuilder(this, userAgent, uri, new FragmentedMp4Extractor());
                    break;
                case 8:
                    rendererBuilder = new ExtractorRendererBuilder(this, userAgent, uri, new TsExtractor(0, audioCapabilities));
                    break;
                case 9:
                    rendererBuilder = new ExtractorRendererBuilder(this, userAgent, uri, new AdtsExtractor());
                    break;
                case 2:
                    rendererBuilder = new HlsRendererBuilder(this, userAgent, uri.toString(), audioCapabilities);
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + sourceType);
            }
            player = new Player(rendererBuilder);
            // These callbacks mirror the player into state and drive the queue.
            player.listeners.add(new Player$Listener() {
                @Override
                public final void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {
                    state.setVideoSize(width, height, pixelWidthAspectRatio);
                }

                @Override
                public final void onStateChanged(boolean playWhenReady, int playbackState) {
                    // The next track is looked up from currentTrack before the ended state is
                    // published.
                    Track nextTrack = null;
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        nextTrack = getNextTrack(currentTrack);
                    }
                    switch (playbackState) {
                        case ExoPlayer.STATE_IDLE:
                            state.setState(PlayerState.STATE_IDLE);
                            break;
                        case ExoPlayer.STATE_PREPARING:
                            state.setState(PlayerState.STATE_PREPARING);
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            state.setState(PlayerState.STATE_BUFFERING);
                            break;
                        case ExoPlayer.STATE_READY:
                            state.setState(PlayerState.STATE_READY);
                            break;
                        case ExoPlayer.STATE_ENDED:
                            state.setState(PlayerState.STATE_ENDED);
                            break;
                    }
                    // End of a track: continue with the next one, or reset when there is none, as
                    // after the last track outside history mode.
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        if (nextTrack != null) {
                            playTrack(nextTrack);
                        } else {
                            reset();
                        }
                    }
                }

                @Override
                public final void onError(Exception e) {
                    // Only DRM errors are shown to the user; every error makes the next
                    // preparePlayer call prepare again.
                    if (e instanceof UnsupportedDrmException) {
                        UnsupportedDrmException drmException = (UnsupportedDrmException) e;
                        String errorString;

                        // Below SDK 18 the error is reported as unsupported whatever its reason.
                        if (Util.SDK_INT < 18) {
                            errorString = "drm_error_not_supported";
                        } else if (drmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            errorString = "drm_error_unsupported_scheme";
                        } else {
                            errorString = "drm_error_unknown";
                        }
                        state.setTitle("preparing " + errorString);
                        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
                    }
                    needsPrepare = true;
                }
            });
            player.captionListener = new Player$CaptionListener() {
            };
            player.id3MetadataListener = new Player$Id3MetadataListener() {
            };

            // Seeking before prepare makes a rebuilt player resume at its mode's cached position.
            if (video != null) {
                player.seekTo(videoPosition);
            } else {
                player.seekTo(audioPosition);
            }
            needsPrepare = true;
        }
        if (needsPrepare) {
            player.prepare();
            needsPrepare = false;
        }
        // Audio mode never attaches the surface, even if one is held.
        if (video != null && surface != null) {
            player.setSurface(surface);
            player.setSurfaceActive(true);
        }
        player.exoPlayer.a(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From here on, state notifications are broadcast by update().
        state.addObserver(this);
        state.setTitle("onCreate");

        new AudioCapabilitiesReceiver(getApplicationContext(), new AudioCapabilitiesReceiver.Listener() {
            @Override
            public final void onAudioCapabilitiesChanged(AudioCapabilities capabilities) {
                // The first callback finds no stored value, so it always counts as a change.
                boolean audioCapabilitiesChanged = !capabilities.equals(audioCapabilities);
                // Without a player or on changed capabilities the player is rebuilt with the new
                // value; reset zeroes the cached position, so the rebuilt player starts at 0.
                if (player == null || audioCapabilitiesChanged) {
                    audioCapabilities = capabilities;
                    reset();
                    // Nothing to prepare before a track or video has been loaded.
                    if (uri != null) {
                        preparePlayer();
                    }
                } else if (player.backgrounded) {
                    player.backgrounded = false;
                    // restore the video track selected before going to background
                    int track = player.trackToRestore;
                    if (player.selectedTrackIndices[0] != track) {
                        player.selectedTrackIndices[0] = track;
                        player.selectTrack(0);
                    }
                }
            }
        });

        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("ACTION_LOGOUT"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player must not play on once the service is gone.
        release();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Each notification sends the whole state plus the changed property; data must be an
        // Integer, since the cast unboxes it.
        Intent broadcast = new Intent("com.eltavik.service.player.STATE_SERVICE");
        broadcast.putExtra("current_state", state);
        broadcast.putExtra("current_state_property", (int) data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
