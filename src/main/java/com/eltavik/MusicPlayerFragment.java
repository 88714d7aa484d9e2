/*
 * Full-screen player controls for PlayListService. The fragment binds in onResume, and onPause
 * unbinds and cancels every pending progress update. PlayerServiceConnection stores the service
 * and pushes track, shuffle-mode and start/stop changes into the views. The position bar and time
 * labels are redrawn by ProgressLoop, posted on progressHandler every 500 ms while the connection
 * reports playing, and also after seeks and on connect. The buttons act only while playService is
 * set, and the volume bar writes straight to the system music stream.
 */
package com.eltavik;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltavik.helper.TrackedFragment;
import com.eltavik.model.Track;
import com.eltavik.service.player.PlayListHistoryManager;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;
import com.eltavik.service.player.PlayerState;
import com.eltavik.utils.BlurTransformation;
import com.eltavik.utils.ColorFilterTransformation;
import com.eltavik.utils.Time;
import com.squareup.picasso.Picasso;

public class MusicPlayerFragment extends TrackedFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * null until onServiceConnected and again after onServiceDisconnected; onClick, the seek
     * handlers and updateProgressDisplay check for null before using it.
     */
    PlayListService playService;

    // view elements
    private View rootView;
    SeekBar positionBar;

    ImageView shuffleButton;
    ImageView pauseButton, playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    ImageView backgroundImage;
    private TextView startDurationView;
    private TextView endDurationView;
    TextView authorView;
    TextView titleView;

    private SeekBar volumeBar;
    private AudioManager audioManager;
    /**
     * Read once in onCreateView; volume changes made outside this screen are not shown on the bar
     * afterwards.
     */
    private int maxVolume , currentVolume;

    ImageView coverImage;

    private ImageView closeButton;

    /**
     * Besides binding, its playing flag decides whether ProgressLoop keeps rescheduling itself.
     */
    public PlayListServiceConnection serviceConnection = new PlayerServiceConnection(this);

    /**
     * Runs the 500 ms progress loop, which stops while the screen is paused.
     */
    final Handler progressHandler = new Handler();

    /**
     * Updates the current seek bar progress and the time indicators.
     */
    final void updateProgressDisplay() {
        // While unbound, nothing is redrawn and the views keep their last values.
        if (playService != null) {
            final long currentPosition = playService.getCurrentPosition();
            final long duration = playService.getDuration();

            startDurationView.setText(Time.format(currentPosition));
            endDurationView.setText(Time.format(duration));

            // The max is set before the progress because SeekBar clamps progress to max: with an
            // old max of 1000, a new duration of 5000 and a position of 3000, setting the progress
            // first would leave it at 1000.
            positionBar.setMax((int) duration);
            positionBar.setProgress((int) currentPosition);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.music_player_fragment_layout, container, false);
        // Needs the fragment to be attached, since getActivity() is dereferenced.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        positionBar = (SeekBar) rootView.findViewById(R.id.seekbar_position);
        shuffleButton = (ImageView) rootView.findViewById(R.id.buttonShuffle);

        pauseButton = (ImageView) rootView.findViewById(R.id.buttonPause);
        playButton = (ImageView) rootView.findViewById(R.id.buttonPlay);

        nextButton = (ImageView) rootView.findViewById(R.id.buttonNext);
        prevButton = (ImageView) rootView.findViewById(R.id.buttonPrev);

        backgroundImage = (ImageView) rootView.findViewById(R.id.music_player_background);
        endDurationView = (TextView) rootView.findViewById(R.id.text_end_duration);
        startDurationView = (TextView) rootView.findViewById(R.id.text_start_duration);
        authorView = (TextView) rootView.findViewById(R.id.textAuthorTitle);
        titleView = (TextView) rootView.findViewById(R.id.textTrackTitle);
        volumeBar = (SeekBar) rootView.findViewById(R.id.seekbarVolume);
        coverImage = (ImageView) rootView.findViewById(R.id.playlistCover);

        closeButton = (ImageView) rootView.findViewById(R.id.buttonClose);

        // Set the Volume Bar
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar's range is the stream's own 0..maxVolume steps, so its progress can go straight
        // to setStreamVolume.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // set the listeners for the buttons
        playButton.setOnClickListener(this);
        // One listener serves every button; onClick tells them apart by reference.
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        // The position and volume bars share one listener and are told apart by reference in each
        // callback.
        positionBar.setOnSeekBarChangeListener(this);

        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        volumeBar.setOnSeekBarChangeListener(this);

        closeButton.setOnClickListener(this);

        shuffleButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        PlayListService.startAndBind(activity, serviceConnection);
        // A loop stopped by onPause goes on when playback has not stopped meanwhile.
        if (serviceConnection.playing) {
            // Restarts the loop only if playback is still running; otherwise onPlaybackStarted
            // starts it later.
            progressHandler.postDelayed(new ProgressLoop(this), 500L);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        PlayListService.stopAndUnbind(activity, serviceConnection);
        // A null token removes every pending callback and message, so no ProgressLoop runs while
        // the screen is paused and unbound.
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == pauseButton) {
            if (playService != null) {
                playService.release();
            }
        }
        else if (v == playButton) {
            if (playService != null) {
                playService.preparePlayer();
            }
        }
        else if (v == nextButton) {
            if (playService != null) {
                playService.playNext();
            }
        }
        else if (v == prevButton) {
            if (playService != null) {
                PlayListService service = playService;
                // Outside history mode with tracks [A, B, C]: if current is B, index 1 gives A; if
                // current is A, index 0 gives no track; if current is null, C is taken. In history
                // mode the same rule walks history.tracks, and a current not found there gives
                // index -1 and no track.
                Track current = service.currentTrack;
                Track previous = null;
                if (service.historyMode) {
                    // step back through the play history
                    PlayListHistoryManager history = service.history;
                    if (history.tracks.size() == 0) {
                        previous = (Track) history.getPrevious(current);
                    }
                    else if (current == null) {
                        previous = (Track) history.tracks.get(history.tracks.size() - 1);
                    }
                    else {
                        int index = history.tracks.indexOf(current);
                        if (index > 0) {
                            previous = (Track) history.tracks.get(index - 1);
                        }
                    }
                }
                else if (current == null) {
                    if (service.tracks.size() > 0) {
                        previous = service.tracks.get(service.tracks.size() - 1);
                    }
                }
                else {
                    int index = service.tracks.indexOf(current);
                    if (index > 0) {
                        previous = service.tracks.get(index - 1);
                    }
                }
                // When no earlier track is found, the click does nothing.
                if (previous != null) {
                    service.playTrack(previous);
                }
            }
        }
        else if (v == closeButton) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else if (v == shuffleButton) {
            if (playService != null) {
                // Only flips the mode; the shuffle icon changes only in onPlayingChanged.
                playService.setHistoryMode(!playService.historyMode);
            }
        }
    }

    /**
     * The last position the user dragged to, sought again when the finger lifts.
     */
    private int seekPosition = 0;
    private boolean seekPending = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == positionBar) {
            if (fromUser && playService != null) {
                // Each drag step seeks at once and redraws the times, so the display follows the
                // finger.
                playService.seekTo(progress);
                updateProgressDisplay();
                seekPosition = progress;
            }
        }
        else if (seekBar == volumeBar) {
            if (fromUser){
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == positionBar) {
            if (playService != null) {
                // Seeks once more to the last dragged value when the touch ends; the display is
                // redrawn even if the service is unbound.
                playService.seekTo(seekPosition);
            }
            updateProgressDisplay();
        }
    }

    /**
     * Refreshes the position display every 500 ms and stops rescheduling once playback is no longer
     * playing; the fragment's onPause removes it.
     */
    static class ProgressLoop implements Runnable
    {
        final MusicPlayerFragment fragment;

        ProgressLoop(final MusicPlayerFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.updateProgressDisplay();
            if (fragment.serviceConnection.playing) {
                // Each tick posts a new instance on the fragment's handler, so the
                // removeCallbacksAndMessages call in onPause cancels the chain.
                fragment.progressHandler.postDelayed(new ProgressLoop(fragment), 500L);
            }
        }
    }

    static class PlayerServiceConnection extends PlayListServiceConnection
    {
        final MusicPlayerFragment fragment;

        PlayerServiceConnection(final MusicPlayerFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final void onTrackChanged(final Track track) {
            // The base class handles the change first, then the views are updated.
            super.onTrackChanged(track);
            if (track != null) {
                fragment.titleView.setText(track.title);
                fragment.authorView.setText((track.author != null) ? track.author.getName() : "");
                // The plain cover uses a placeholder and an error image; the background copy is
                // blurred at 70 and then tinted grey.
                Picasso.with(fragment.getActivity()).load("http:" + track.coverUrl).error(R.drawable.music_load).placeholder(R.drawable.music_load).into(fragment.coverImage, null);
                Picasso.with(fragment.getActivity()).load("http:" + track.coverUrl).transform(new BlurTransformation(70)).transform(new ColorFilterTransformation(fragment.getResources().getColor(R.color.music_grey_playerfilter))).into(fragment.backgroundImage, null);
            }
            else {
                // With no track, the text is cleared but both images keep the previous cover.
                fragment.titleView.setText("");
                fragment.authorView.setText("");
            }
        }

        @Override
        public final void onServiceConnected(final PlayListService playService) {
            fragment.playService = playService;
            // Draws the position at once on connect, without waiting for a loop tick.
            fragment.updateProgressDisplay();
        }

        @Override
        public final void onServiceDisconnected() {
            fragment.playService = null;
        }

        @Override
        public final void onPlayingChanged(final boolean historyMode) {
            super.onPlayingChanged(historyMode);
            // The flag is the service's history mode (PlayerState.playWhenReady): it picks the shuffle
            // icon, active or inactive.
            fragment.shuffleButton.setImageDrawable(fragment.getActivity().getResources().getDrawable(historyMode ? R.drawable.player_shuffle_actived : R.drawable.player_shuffle));
        }

        @Override
        public final void onPlaybackStarted() {
            super.onPlaybackStarted();
            // VISIBLE and INVISIBLE swap pause and play while keeping both in the layout.
            fragment.pauseButton.setVisibility(View.VISIBLE);
            // The progress display is refreshed at once before the first 500 ms tick.
            fragment.playButton.setVisibility(View.INVISIBLE);
            fragment.updateProgressDisplay();
            // Starts the 500 ms progress loop, in place of one still pending; the loop ends once
            // playing turns false.
            if (fragment.serviceConnection.playing) {
                fragment.progressHandler.removeCallbacksAndMessages(null);
                fragment.progressHandler.postDelayed(new ProgressLoop(fragment), 500L);
            }
        }

        @Override
        public final void onPlaybackStopped() {
            super.onPlaybackStopped();
            fragment.pauseButton.setVisibility(View.INVISIBLE);
            fragment.playButton.setVisibility(View.VISIBLE);
            // keep the position when only paused
            final boolean paused = this.playerState.state == PlayerState.STATE_PAUSED;
            // In any state other than paused, the bar goes back to 0 while the time labels keep
            // their last text.
            if (!paused) {
                fragment.positionBar.setProgress(0);
            }
        }
    }
}
