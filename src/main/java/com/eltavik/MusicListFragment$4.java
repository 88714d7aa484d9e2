package com.eltavik;

import android.os.Handler;

class MusicListFragment$4 implements Runnable
{
    final MusicListFragment fragment;
    
    MusicListFragment$4(final MusicListFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        if (fragment.playService != null) {
            final long currentPosition = fragment.playService.getCurrentPosition();
            final long duration = fragment.playService.getDuration();
        }
        if (fragment.serviceConnection.playing) {
            new Handler().postDelayed(new MusicListFragment$4(fragment), 500L);
        }
    }
}
