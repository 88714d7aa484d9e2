/*
 * Builds one list row for a Track by inflating a row layout, filling in its number, title and
 * formatted duration, and adding the inflated view as a child of this LinearLayout. showPlaying
 * and showNumber swap the number for a speaker icon and back, and call invalidate so the row
 * redraws. setPosition stores the row's index and rewrites the number text from that index,
 * replacing the track number shown at construction.
 */
package com.eltavik.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.R;
import com.eltavik.model.Track;
import com.eltavik.utils.Time;

public class MusicRow extends LinearLayout implements View.OnClickListener {

	protected TextView numberView = null;
	private int position;
	private Track track;
	private TextView titleView;
	private TextView durationView;
	private ImageView speakerIcon;
	private TextView menuView;
	
	public MusicRow(Context context, Track track) {
		super(context);
		this.track = track;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.music_list_row_layout, null);
		
		numberView = (TextView) rootView.findViewById(R.id.mediaNumber);
		speakerIcon = (ImageView) rootView.findViewById(R.id.playerSpeaker);
		titleView = (TextView) rootView.findViewById(R.id.mediaTitle);
		durationView = (TextView) rootView.findViewById(R.id.mediaDuration);
		menuView = (TextView) rootView.findViewById(R.id.mediaContextMenu);
		menuView.setOnClickListener(this);

		// The empty-string concatenation turns the values into text; a null title is shown as the
		// text "null".
		numberView.setText(""+this.track.trackNumber);
		titleView.setText(""+this.track.title);
		// The duration is scaled by 1000 before formatting, so a duration of 90 is passed as
		// 90000.0.
		durationView.setText(Time.formatDuration(this.track.duration * 1000.0));
		
		addView(rootView);
	}


	/**
	 * Call this to set the view as a playing view
	 */
	public void showPlaying() {
		this.numberView.setVisibility(View.INVISIBLE);
		this.speakerIcon.setVisibility(View.VISIBLE);
		invalidate();
	}

	/**
	 * Call this to set the view as a normal view
	 */
	public void showNumber() {
		this.numberView.setVisibility(View.VISIBLE);
		this.speakerIcon.setVisibility(View.INVISIBLE);
		invalidate();
	}

	public int getPosition() {
		return this.position;
	}
	
	public Track getTrack() {
		return this.track;
	}


	@Override
	public void onClick(View v) {
		if (v == this.menuView) {

		} else if (v == this) {
		}
	}

	public void setPosition(int position) {
		this.position = position;
		if (this.numberView != null) {
			// The stored position is zero-based and the row shows it plus one, so position 0 reads
			// "1".
			this.numberView.setText(""+(position+1));
		}
	}

}
