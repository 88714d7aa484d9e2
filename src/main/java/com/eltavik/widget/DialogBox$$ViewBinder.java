/*
 * Binds the two TextView fields of a DialogBox to the views with ids box_title and box_text found
 * in the given source, and sets both fields back to null on unbind.
 */
package com.eltavik.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.eltavik.R;

public class DialogBox$$ViewBinder<T extends DialogBox> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // A missing id makes the lookup fail at bind time, with the quoted field name in the
        // message.
        view = finder.findRequiredView(source, R.id.box_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.box_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.box_text, "field 'mText'");
        target.mText = finder.castView(view, R.id.box_text, "field 'mText'");
    }

    @Override public void unbind(final T target) {
        target.mTitle = null;
        target.mText = null;
    }
}
