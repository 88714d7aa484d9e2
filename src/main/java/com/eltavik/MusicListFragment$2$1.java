package com.eltavik;

import android.view.View;
import android.view.ViewGroup;

import com.eltavik.model.Track;
import com.eltavik.viewer.MusicRow;

class MusicListFragment$2$1 implements Runnable
{
    final MusicListFragment$2 owner;
    
    MusicListFragment$2$1(final MusicListFragment$2 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // The formatted count is never used.
        final String format = String.format("Loaded %d tracks", owner.fragment.musicList.tracks.size());
        for (Track track : owner.fragment.musicList.tracks) {
            // Rows are appended without clearing, so each load adds to any rows already there.
            owner.fragment.adapter.rows.add(new MusicRow(owner.activity, track));
        }
        owner.fragment.adapter.notifyDataSetChanged();
        // show everything but the loader overlay
        ViewGroup vg = (ViewGroup)owner.fragment.rootView;
        // This is the reverse of showLoader: every child becomes VISIBLE (0) and the overlay
        // becomes GONE (8).
        for (int i = 0; i < vg.getChildCount(); ++i) {
            View v = vg.getChildAt(i);
            boolean visible;
            if (v != owner.fragment.loaderOverlay) {
                visible = true;
            }
            else {
                visible = false;
            }
            v.setVisibility(visible ? 0 : 8);
        }
    }
}
