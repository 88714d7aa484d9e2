/*
 * A TextView styled as a centered tutorial button on a white background, with 20sp text in the
 * eltavik_color_trans color, that shows the next-button string.
 */
package com.eltavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.eltavik.R;

public class TutorialNextButton extends TextView {

    private static String thirdButtonText;
    private String nextButtonText;

    public TutorialNextButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setTextColor(context.getResources().getColor(R.color.eltavik_color_trans));
        setBackgroundColor(getResources().getColor(R.color.white));
        setTextSize(20);
        setGravity(Gravity.CENTER);
        nextButtonText = getResources().getString(R.string.tutorial_next_button);
        // Since this field is static, each new button overwrites the value shared by every
        // instance.
        thirdButtonText = getResources().getString(R.string.tutorial_third_button);
        this.setText(nextButtonText);

    }
}
