/*
 * A dialog without a title bar that shows a title and body text, given at construction, in views
 * bound from dialog_box_layout.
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

public class DialogBox extends Dialog {

	@Bind(R.id.box_title) TextView mTitle;
	@Bind(R.id.box_text) TextView mText;
	
	private Activity activity;
	private String titleText = "";
	private String bodyText = "";
	
	public DialogBox(Activity activity, String title, String body) {
		super(activity);
		this.activity = activity;
		this.titleText = title;
		this.bodyText = body;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_box_layout);
        
        // Binding must follow setContentView, because the fields are looked up in the content
        // view; before this line mTitle and mText are null.
        ButterKnife.bind(this);
        
        // The texts are applied when at least one is nonempty, and a null text counts as nonempty;
        // when both are empty, the layout's own texts stay.
        if (!"".equals(bodyText) || !"".equals(titleText)) {
        	this.mText.setText(bodyText);
            this.mTitle.setText(titleText);
        }
    }

	private View.OnClickListener dismissListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DialogBox.this.dismiss();
		}
	};
	
	
}
