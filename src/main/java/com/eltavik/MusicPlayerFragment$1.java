package com.eltavik;

/**
 * Refreshes the position display every 500 ms and stops rescheduling once playback is no longer
 * playing; the fragment's onPause removes it.
 */
class MusicPlayerFragment$1 implements Runnable
{
    final MusicPlayerFragment fragment;
    
    MusicPlayerFragment$1(final MusicPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        fragment.updateProgressDisplay();
        if (fragment.serviceConnection.playing) {
            fragment.progressHandler.postDelayed(new MusicPlayerFragment$1(fragment), 500L);
        }
    }
}
