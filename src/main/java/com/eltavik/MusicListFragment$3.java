package com.eltavik;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;

class MusicListFragment$3 implements RepromiseFunction<Void, Void>
{
    final MusicListFragment fragment;
    
    MusicListFragment$3(final MusicListFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final Promise<Void> call(final Void v) {
        // Sets the header from the loaded list, then chains the track load; the author line is
        // left unchanged when there is no author.
        this.fragment.titleView.setText(this.fragment.musicList.getTitle());
        if (this.fragment.musicList.author != null) {
            this.fragment.authorView.setText(this.fragment.musicList.author.getName());
        }
        return this.fragment.musicList.loadTracks();
    }
}
