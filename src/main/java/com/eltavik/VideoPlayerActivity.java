/*
 * Plays one video, passed in the launching intent, on a SurfaceView backed by a bound
 * PlayListService. onCreate hides the content behind a loader, registers surface callbacks and
 * then starts the service. Once the service connects, the callbacks in serviceConnection give it
 * the surface and the video. They also resize the container when the video size arrives and swap
 * the play and pause buttons as playback starts and stops. While the video plays, a handler loop
 * refreshes the position, duration and seek bar every 500 ms, and hides the loader once the
 * position moves. Taps, service callbacks and that loop share lastPosition, prepared and
 * controlState.
 */
package com.eltavik;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eltavik.helper.LoggedInActivity;
import com.eltavik.model.Video;
import com.eltavik.service.player.PlayListException;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;
import com.eltavik.utils.Dimension;
import com.eltavik.utils.Time;

public class VideoPlayerActivity extends LoggedInActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    @Bind(R.id.video_surface_view)
    SurfaceView surfaceView;

    @Bind(R.id.text_position)
    TextView videoPosition;
    @Bind(R.id.text_duration)
    TextView videoDuration;

    @Bind(R.id.seekbar_position)
    SeekBar seekBarPosition;

    @Bind(R.id.buttons_bar)
    RelativeLayout buttonsBar;

    @Bind(R.id.buttonPause)
    ImageView buttonPause;

    @Bind(R.id.buttonPlay)
    ImageView buttonPlay;

    @Bind(R.id.viewer_loader_overlay)
    RelativeLayout loader;

    @Bind(R.id.video_container)
    RelativeLayout videoContainer;

    @Bind(R.id.button_play_center)
    ImageView buttonPlayCenter;

    /**
     * Step of the tap cycle on the surface view: 0 after hideControls, 1 after the bar slides in,
     * 2 after the player is released.
     */
    private int controlState;
    SurfaceHolder surfaceHolder;

    PlayListService playService;
    Video video;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonPlay:
                if (playService == null) {
                    return;
                }

                playService.preparePlayer();

                break;
            case R.id.buttonPause:
                if (playService != null) {
                    // Resetting prepared and lastPosition before release means updateProgress will
                    // not hide the loader again until a new video size arrives and the position
                    // moves.
                    prepared = false;
                    lastPosition = -1;
                    playService.release();
                }
                break;
            case R.id.video_surface_view:
                if (playService == null) {
                    return;
                }
                // Tapping the video cycles: show controls, pause, play
                switch (controlState) {
                    case 0:
                        YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideInUp);
                        composer.duration(500);
                        composer.playOn(buttonsBar);
                        controlState = 1;
                        break;
                    case 1:
                        prepared = false;
                        lastPosition = -1;
                        playService.release();
                        controlState = 2;
                        break;
                    // State 2 is not left here, so repeated taps keep calling preparePlayer until
                    // hideControls sets the cycle back to 0.
                    case 2:
                        playService.preparePlayer();
                        break;
                }
                break;
        }
    }

    /**
     * -1 means no playback position has been seen since the last start or release; updateProgress
     * stores each new positive position here.
     */
    long lastPosition = -1;
    /**
     * True from a video-size report until the next stop or release; updateProgress hides the
     * controls only while it is set.
     */
    boolean prepared = false;

    /**
     * onDestroy sets this to null, and that also ends the progress loop.
     */
    public PlayListServiceConnection serviceConnection = new PlayListServiceConnection() {
        @Override
        public final void onServiceDisconnected() {
            super.onServiceDisconnected();
            detachSurface();
            playService = null;
        }

        @Override
        public final void onVideoSizeChanged(int videoWidth, int videoHeight, float videoAspect) {
            super.onVideoSizeChanged(videoWidth, videoHeight, videoAspect);
            try {
                VideoPlayerActivity.this.videoWidth = videoWidth;
                VideoPlayerActivity.this.videoHeight = videoHeight;
                VideoPlayerActivity.this.videoAspect = videoAspect;
                // Setting prepared here lets the next position change in updateProgress hide the
                // loader.
                prepared = true;
                updateVideoLayout();

                showContent();

                // A positive lastPosition means playback had already moved before this size
                // report, so the loader shows again until updateProgress sees the position change.
                if (lastPosition > 0) {
                    showLoader();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceConnected(PlayListService service) {
            super.onServiceConnected(service);
            playService = service;
            try {
                // The surface goes to the service before the video, and only if surfaceHolder
                // already exists; otherwise the surface callbacks attach it later.
                attachSurface();
                playService.setVideo(VideoPlayerActivity.this.video);
            } catch (PlayListException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPlaybackStarted() {
            super.onPlaybackStarted();
            updateProgressWhilePlaying();
            buttonPause.setVisibility(View.VISIBLE);
            buttonPlay.setVisibility(View.INVISIBLE);
            buttonPlayCenter.setVisibility(View.GONE);
            // Resetting lastPosition and showing the loader makes the first position change after
            // a start hide the loader through updateProgress.
            lastPosition = -1;
            showLoader();
        }

        @Override
        public final void onPlaybackStopped() {
            super.onPlaybackStopped();
            buttonPause.setVisibility(View.INVISIBLE);
            buttonPlay.setVisibility(View.VISIBLE);
            buttonPlayCenter.setVisibility(View.VISIBLE);
            prepared = false;
        }

        @Override
        public final void onError() {
            super.onError();
            // On error the loader is hidden and the button bar slides out, the same path taken
            // when playback moves.
            hideControls();
        }
    };
    int videoWidth;
    int videoHeight;
    float videoAspect;
    private int screenWidthPx;
    private int screenHeightPx;
    View contentRoot;
    private int seekProgress = 0;

    // Fits the video container into the screen while keeping the video's aspect ratio
    final void updateVideoLayout() {
        // A zero here means the screen or video size is not known yet; onConfigurationChanged and
        // onVideoSizeChanged each call again once their size arrives.
        if (screenWidthPx == 0 || screenHeightPx == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }

        // videoAspect scales the width, so the ratio is the displayed one: 1600x1200 with aspect
        // 1.0 gives 1.333.
        float displayWidth = videoWidth * videoAspect;
        float displayHeight = videoHeight;
        float displayAspect = displayWidth / displayHeight;

        int targetViewHeight = (int) ((float) screenWidthPx / displayAspect);
        int targetViewWidth = screenWidthPx;

        // The video is fitted to the width first, then to the height. On a 2000x1000 px screen,
        // 1600x1200 gives height 1500, which is over 1000, so the container becomes 1333x1000.
        if (targetViewHeight > screenHeightPx) {
            targetViewHeight = screenHeightPx;
            targetViewWidth = (int) (targetViewHeight * displayAspect);
        }


        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = targetViewWidth;
        params.height = targetViewHeight;

        videoContainer.setLayoutParams(params);
    }

    private void attachSurface() {
        if (playService != null && surfaceHolder != null) {
            playService.setSurface(surfaceHolder.getSurface());
        }
    }

    final void updateProgress() {
        if (playService != null) {
            long position = playService.getCurrentPosition();
            long duration = playService.getDuration();

            // Only a new positive position counts as progress; a repeated or zero position leaves
            // the loader up.
            if (position != lastPosition && position > 0) {
                if (prepared) {
                    hideControls();
                }
                lastPosition = position;
            }

            videoPosition.setText(Time.format(position));
            videoDuration.setText(Time.format(duration));


            // The bar's range and progress are in the same units that onProgressChanged later
            // passes to seekTo.
            seekBarPosition.setMax((int) duration);
            seekBarPosition.setProgress((int) position);
        }
    }

    private void detachSurface() {
        if (playService != null) {
            playService.clearSurface();
        }
    }

    final void showLoader() {
        if (loader.getVisibility()!=View.VISIBLE) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    // Runs the progress loop; one pending tick at most, so a restart does not add a second loop.
    final Handler progressHandler = new Handler();

    // Refreshes the progress every 500 ms for as long as playback runs
    private void updateProgressWhilePlaying() {
        updateProgress();
        // The loop ends once the connection stops reporting playing, or once onDestroy nulls
        // serviceConnection. A tick still pending from an earlier start is replaced.
        if (serviceConnection != null && serviceConnection.playing) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgressWhilePlaying();
                }
            }, 500);
        }
    }

    final void hideControls() {
        // Acts only while the loader shows, so repeated position updates do not restart the
        // slide-out; the bar slides out 3 s after the loader hides.
        if (loader.getVisibility()!=View.GONE) {
            loader.setVisibility(View.GONE);
            YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideOutDown);
            composer.delay(3000);
            composer.duration(500);
            composer.playOn(buttonsBar);
            controlState = 0;
        }
    }

    private void showContent() {
        // Needs contentRoot from onCreate; it reveals every child except the loader, whose
        // visibility is left as it is.
        ViewGroup parent = (ViewGroup) contentRoot;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != loader) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (playService != null) {
            playService.reset();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Converts the configuration's dp sizes to pixels, so they can be compared with the
        // container's layout params in updateVideoLayout.
        screenWidthPx = (int) Dimension.dpToPx(this, newConfig.screenWidthDp);
        screenHeightPx = (int) Dimension.dpToPx(this, newConfig.screenHeightDp);
        updateVideoLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Video is read from the "MEDIA_EXTRA" extra and handed to the service only in
        // onServiceConnected.
        video = (Video)getIntent().getSerializableExtra("MEDIA_EXTRA");
        setContentView(R.layout.video_player_activity_layout);

        ButterKnife.bind(this);

        controlState = 0;
        // contentRoot is the root view of the inflated layout, the first child of the window
        // content, and this cast requires it to be a RelativeLayout.
        contentRoot = (RelativeLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // Hide everything except the loader until the video is ready
        ViewGroup parent = (ViewGroup) contentRoot;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != loader) {
                // Because the loader is skipped, uiVisible is false for every child reached here,
                // so all other children become INVISIBLE.
                boolean uiVisible = child == loader;
                int visibility = uiVisible ? View.VISIBLE : View.INVISIBLE;
                if (child.getVisibility()!=visibility) {
                    child.setVisibility(visibility);
                }
            }
        }

        showLoader();

        seekBarPosition.setOnSeekBarChangeListener(this);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                VideoPlayerActivity.this.surfaceHolder = holder;
                // Reads the current configuration so the screen size is known before the surface
                // is attached and the layout is fitted.
                onConfigurationChanged(getResources().getConfiguration());
                attachSurface();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                attachSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared first so that a later attachSurface call cannot hand the service a
                // destroyed surface.
                surfaceHolder = null;
                detachSurface();
            }
        });

        buttonPlay.setOnClickListener(this);
        buttonPause.setOnClickListener(this);
        surfaceView.setOnClickListener(this);

        // Binding last means every view field the callbacks use is already set.
        PlayListService.startAndBind(this, serviceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playService != null) {
            playService.reset();
        }
        PlayListService.stopAndUnbind(VideoPlayerActivity.this, serviceConnection);
        // With the connection null, updateProgressWhilePlaying posts no further ticks.
        serviceConnection = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls in updateProgress also reach this method,
        // but with fromUser false.
        if (seekBar == seekBarPosition && fromUser && playService != null) {
            playService.seekTo(progress);
            showLoader();
            updateProgress();
            // Keeps the last dragged value so onStopTrackingTouch seeks there once more when the
            // finger lifts.
            seekProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == seekBarPosition && playService != null) {
            playService.seekTo(seekProgress);
            showLoader();
            updateProgress();
        }
    }
}
