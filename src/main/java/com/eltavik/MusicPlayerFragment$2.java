package com.eltavik;

import com.eltavik.model.Track;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;
import com.eltavik.service.player.PlayerState;
import com.eltavik.utils.BlurTransformation;
import com.eltavik.utils.ColorFilterTransformation;
import com.squareup.picasso.Picasso;

/**
 * Service connection for the player screen: it mirrors track, playing state and playback state
 * into the views.
 */
class MusicPlayerFragment$2 extends PlayListServiceConnection
{
    final MusicPlayerFragment fragment;
    
    MusicPlayerFragment$2(final MusicPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void onTrackChanged(final Track track) {
        super.onTrackChanged(track);
        // A null track clears the title and author but keeps the last cover images.
        if (track != null) {
            fragment.titleView.setText(track.title);
            // A missing author shows an empty line.
            fragment.authorView.setText((track.author != null) ? track.author.getName() : "");
            Picasso.with(fragment.getActivity()).load("http:" + track.coverUrl).error(R.drawable.music_load).placeholder(R.drawable.music_load).into(fragment.coverImage, null);
            Picasso.with(fragment.getActivity()).load("http:" + track.coverUrl).transform(new BlurTransformation(70)).transform(new ColorFilterTransformation(fragment.getResources().getColor(R.color.music_grey_playerfilter))).into(fragment.backgroundImage, null);
        }
        else {
            fragment.titleView.setText("");
            fragment.authorView.setText("");
        }
    }
    
    @Override
    public final void onServiceConnected2(final PlayListService playService) {
        new StringBuilder("onServiceConnected(): service: ").append(playService);
        fragment.playService = playService;
        // Refreshes at once on connect, so the bar shows the service's current position before
        // playback events arrive.
        fragment.updateProgressDisplay();
    }
    
    @Override
    public final void onServiceDisconnected() {
        fragment.playService = null;
    }
    
    @Override
    public final void onPlayingChanged(final boolean b) {
        super.onPlayingChanged(b);
        // The flag is the service's history mode (PlayerState.playWhenReady): it picks the shuffle
        // icon, active or inactive.
        fragment.shuffleButton.setImageDrawable(fragment.getActivity().getResources().getDrawable(b ? R.drawable.player_shuffle_actived : R.drawable.player_shuffle));
    }
    
    @Override
    public final void onPlaybackStarted() {
        super.onPlaybackStarted();
        // VISIBLE (0) and INVISIBLE (4) swap pause and play while keeping both in the layout.
        fragment.pauseButton.setVisibility(0);
        fragment.playButton.setVisibility(4);
        fragment.updateProgressDisplay();
        // Starts the 500 ms progress loop, in place of one still pending; the loop ends once
        // playing turns false.
        if (fragment.serviceConnection.playing) {
            fragment.progressHandler.removeCallbacksAndMessages(null);
            fragment.progressHandler.postDelayed(new MusicPlayerFragment$1(fragment), 500L);
        }
    }
    
    @Override
    public final void onPlaybackStopped() {
        super.onPlaybackStopped();
        fragment.pauseButton.setVisibility(4);
        fragment.playButton.setVisibility(0);
        // keep the position when only paused
        final boolean paused = this.playerState.state == PlayerState.STATE_PAUSED;
        // When stopped and not paused, the bar goes back to 0; a pause keeps the bar where it was.
        if (!paused) {
            fragment.positionBar.setProgress(0);
        }
    }
}
