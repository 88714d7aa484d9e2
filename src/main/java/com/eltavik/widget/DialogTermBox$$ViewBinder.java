/*
 * Binds the no and yes TextView buttons of a DialogTermBox to the views with the term box button
 * ids in the given source, and sets both to null on unbind.
 */
package com.eltavik.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.eltavik.R;

public class DialogTermBox$$ViewBinder<T extends DialogTermBox> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails at bind time if its id is absent, naming the field in the message.
        view = finder.findRequiredView(source, R.id.term_box_no_button, "field 'noButton'");
        target.noButton = finder.castView(view, R.id.term_box_no_button, "field 'noButton'");
        view = finder.findRequiredView(source, R.id.term_box_yes_button, "field 'yesButton'");
        target.yesButton = finder.castView(view, R.id.term_box_yes_button, "field 'yesButton'");
    }

    @Override public void unbind(final T target) {
        target.noButton = null;
        target.yesButton = null;
    }
}
