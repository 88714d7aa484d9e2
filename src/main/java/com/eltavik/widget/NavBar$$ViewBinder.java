/*
 * Binds the menu button layout of a NavBar to the view with id menu_button in the given source,
 * and clears it on unbind.
 */
package com.eltavik.widget;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.eltavik.R;

public class NavBar$$ViewBinder<T extends NavBar> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // The lookup fails at bind time if menu_button is not found.
        view = finder.findRequiredView(source, R.id.menu_button, "field 'menuButton'");
        target.menuButton = finder.castView(view, R.id.menu_button, "field 'menuButton'");
    }

    @Override public void unbind(final T target) {
        target.menuButton = null;
    }
}
