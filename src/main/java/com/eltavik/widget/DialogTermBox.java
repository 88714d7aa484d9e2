/*
 * A dialog without a title bar, built from dialog_term_layout, offering no and yes buttons. The no
 * button dismisses it, and touching outside does not cancel it. The buttons are wired in onCreate,
 * after binding.
 */
package com.eltavik.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eltavik.R;

public class DialogTermBox extends Dialog {

	@Bind(R.id.term_box_no_button) TextView noButton;
	@Bind(R.id.term_box_yes_button) TextView yesButton;

	private Activity activity;

	public DialogTermBox(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_term_layout);
		this.setCanceledOnTouchOutside(false);
		ButterKnife.bind(this);

		// The listener fields are set as the object is built, so they are already non-null when
		// onCreate runs.
		noButton.setOnClickListener(noListener);
		yesButton.setOnClickListener(yesListener);
	}

	private View.OnClickListener yesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	private View.OnClickListener noListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogTermBox.this.dismiss();

		}

	};
}
