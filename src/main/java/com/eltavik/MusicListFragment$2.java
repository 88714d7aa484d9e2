package com.eltavik;

import android.app.Activity;

import com.darylteo.rx.promises.java.functions.PromiseAction;

class MusicListFragment$2 implements PromiseAction<Void>
{
    final MusicListFragment fragment;
    final Activity activity;
    
    MusicListFragment$2(final MusicListFragment fragment, final Activity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }
    
    @Override
    public final void call(final Void v) {
        // The promise may resolve off the UI thread, so adapter and view updates are posted to the
        // activity.
        this.activity.runOnUiThread(new MusicListFragment$2$1(this));
    }
}
