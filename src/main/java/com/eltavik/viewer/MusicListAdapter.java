package com.eltavik.viewer;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eltavik.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Track rows of a music list. The fragment fills rows and sets currentTrack from the service;
 * each redraw numbers the rows by position and marks the row of the playing track.
 */
public class MusicListAdapter extends BaseAdapter {

    public List<MusicRow> rows = new ArrayList<>();
    /**
     * Track the service is playing, or null; its row shows the speaker icon instead of the number.
     */
    public Track currentTrack;

    public MusicListAdapter(Fragment fragment) {
        super();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * The row at the position, or null past the end (an empty list has no top row).
     */
    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built once per track, so each position always gets its own row back.
        MusicRow row = rows.get(position);
        // Rows are renumbered from their position on every redraw, so removing a row renumbers the
        // rows below it.
        row.setPosition(position);
        Track track = row.getTrack();
        // Matched by uuid, so a list opened again still marks the track the service plays.
        if (currentTrack != null && currentTrack.uuid.equals(track.uuid)) {
            row.showPlaying();
        } else {
            row.showNumber();
        }
        return row;
    }
}
