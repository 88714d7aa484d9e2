/*
 * Binds the title and text TextViews and the button and background ImageViews of a DialogSwipeBox
 * to views looked up by id in the given source; unbind sets all four fields back to null.
 */
package com.eltavik.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.eltavik.R;

public class DialogSwipeBox$$ViewBinder<T extends DialogSwipeBox> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_box_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.swipe_box_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.swipe_box_text, "field 'mText'");
        target.mText = finder.castView(view, R.id.swipe_box_text, "field 'mText'");
        // castView assigns the found view to an ImageView field, so a view of another type under
        // this id fails here at bind time instead of at first use.
        view = finder.findRequiredView(source, R.id.swipe_box_button, "field 'mButton'");
        target.mButton = finder.castView(view, R.id.swipe_box_button, "field 'mButton'");
        view = finder.findRequiredView(source, R.id.swipe_box_bg, "field 'mBackground'");
        target.mBackground = finder.castView(view, R.id.swipe_box_bg, "field 'mBackground'");
    }

    @Override public void unbind(final T target) {
        target.mTitle = null;
        target.mText = null;
        target.mButton = null;
        target.mBackground = null;
    }
}
