/*
 * A dialog without a title bar, built from dialog_swipe_layout, whose swipe type decides in
 * onCreate which texts are shown. The constructor only stores the context and the type, and every
 * view step waits for onCreate.
 */
package com.eltavik.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eltavik.R;
import com.eltavik.database.PreferenceDatabase;

public class DialogSwipeBox extends Dialog {

	@Bind(R.id.swipe_box_title) TextView mTitle;
	@Bind(R.id.swipe_box_text) TextView mText;
	@Bind(R.id.swipe_box_button) ImageView mButton;
	@Bind(R.id.swipe_box_bg) ImageView mBackground;

	private Context context;
	private DialogSwipeBox$SwipeType swipeType;
	private PreferenceDatabase preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_swipe_layout);
		preferences = PreferenceDatabase.getInstance(context);
		// Touches outside the window do not cancel the dialog.
		setCanceledOnTouchOutside(false);

		ButterKnife.bind(this);
		
		// Only LIKE changes the texts; for NOPE the layout's own texts remain.
		if (swipeType == DialogSwipeBox$SwipeType.LIKE) {
			mText.setText(R.string.swipe_love_subtitle);
			mTitle.setText(R.string.swipe_love_title);
		}
		
		// The button closes the dialog, the only way out besides the back key.
		mButton.setOnClickListener(buttonListener);
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogSwipeBox.this.dismiss();
		}
	};

	/**
	 * Being protected, the constructor can only be called from this package or from subclasses,
	 * matching the package-private swipe type enum it takes.
	 */
	protected DialogSwipeBox(Context context, DialogSwipeBox$SwipeType swipeType) {
		super(context);
		this.context = context;
		this.swipeType = swipeType;
	}
	
}
