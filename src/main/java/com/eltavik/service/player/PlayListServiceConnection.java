/*
 * Client-side view of the playlist service: holds the bound service and the last received
 * PlayerState, and turns state changes into callbacks that subclasses override. Its two listeners
 * are handed to startAndBind, which binds one and registers the other for state broadcasts; both
 * end in updateState.
 */
package com.eltavik.service.player;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;

import com.eltavik.model.Track;

public class PlayListServiceConnection {
    ServiceConnection serviceConnection = new ServiceConnectionListener(this);
    BroadcastReceiver stateReceiver = new StateBroadcastReceiver(this);
    PlayListService service;
    public PlayerState playerState;
    /**
     * Remembers the last reported activity so started and stopped fire only on a change; an error
     * always fires and clears it.
     */
    public boolean playing;
    boolean lastReady = false;

    /**
     * Dispatches a changed state property to the callbacks.
     */
    void updateState(PlayerState state, int property) {
        playerState = state;
        if (property == 3) {
            if (state.state == PlayerState.STATE_ERROR) {
                playing = false;
                onError();
            } else if (state.isActive() && !playing) {
                playing = true;
                onPlaybackStarted();
            } else if (!state.isActive() && playing) {
                playing = false;
                onPlaybackStopped();
            }
        } else if (property == 2) {
            onTrackChanged(service.currentTrack);
        } else if (property == 4) {
            // Fires only on change; lastReady starts false, so a first true fires and a first
            // false does not.
            if (lastReady != state.playWhenReady) {
                onPlayingChanged(state.playWhenReady);
            }
            lastReady = state.playWhenReady;
        } else if (property == 5) {
            onVideoSizeChanged(state.width, state.height, state.pixelRatio);
        }
    }

    public void onServiceDisconnected() {
    }

    public void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {

    }

    public void onTrackChanged(Track currentTrack) {

    }

    public void onServiceConnected(PlayListService service) {
    }

    public void onPlayingChanged(boolean playWhenReady) {

    }

    public void onPlaybackStarted() {

    }

    public void onPlaybackStopped() {

    }

    public void onError() {
    }

}
