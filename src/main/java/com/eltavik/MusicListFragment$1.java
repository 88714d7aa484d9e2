package com.eltavik;

import android.util.Log;

import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * Error handler of the load chain; it only logs and leaves the loader overlay visible.
 */
class MusicListFragment$1 implements PromiseAction<Exception>
{
    final MusicListFragment fragment;
    
    MusicListFragment$1(final MusicListFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void call(Exception e) {
        Log.w("MusicListFragment", "Load error: " + e.toString(), e);
    }
}
