package com.eltavik;

import android.os.Handler;

import com.eltavik.model.Track;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;

/**
 * Service connection for the list view: it keeps the fragment's service reference in step with
 * binding and marks the current track.
 */
class MusicListFragment$5 extends PlayListServiceConnection
{
    final MusicListFragment fragment;
    
    MusicListFragment$5(final MusicListFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void onTrackChanged(final Track track) {
        // The adapter stores the playing track and redraws, so rows can mark it.
        fragment.adapter.currentTrack = track;
        fragment.adapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onServiceConnected2(final PlayListService playService) {
        fragment.playService = playService;
    }
    
    @Override
    public final void onServiceDisconnected() {
        fragment.playService = null;
    }
    
    @Override
    public final void onPlaybackStarted() {
        // Starts the 500 ms polling loop only while playing; that loop stops by itself once
        // playing is false.
        if (fragment.playService != null) {
            final long currentPosition = fragment.playService.getCurrentPosition();
            final long duration = fragment.playService.getDuration();
        }
        if (fragment.serviceConnection.playing) {
            new Handler().postDelayed(new MusicListFragment$4(fragment), 500L);
        }
    }
}
