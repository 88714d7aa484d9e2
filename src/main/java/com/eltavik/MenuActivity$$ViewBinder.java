/*
 * Connects MenuActivity's view fields to the views of its inflated layout and clears them again.
 * bind looks up each view by id through the Finder, casts it where the field needs a specific view
 * type, and stores it on the target. It also attaches a debounced click listener that forwards
 * reset button clicks to onNewsResetClicked. unbind nulls the same eight fields so the activity
 * stops holding the views.
 */
package com.eltavik;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class MenuActivity$$ViewBinder<T extends MenuActivity> implements ViewBinder<T> {
  /**
   * Each findRequiredView call fails if the id is absent from source. The description string names
   * the field, and the method where there is one, for that error.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_favorite_illuminator, "field 'favoriteIlluminator'");
    target.favoriteIlluminator = view;
    view = finder.findRequiredView(source, R.id.menu_news_illuminator, "field 'newsIlluminator'");
    target.newsIlluminator = view;
    view = finder.findRequiredView(source, R.id.menu_news_container, "field 'newsContainer'");
    // castView converts the plain View to the field's declared type, here RelativeLayout.
    target.newsContainer = finder.castView(view, R.id.menu_news_container, "field 'newsContainer'");
    view = finder.findRequiredView(source, R.id.menu_favorite_container, "field 'favoriteContainer'");
    target.favoriteContainer = finder.castView(view, R.id.menu_favorite_container, "field 'favoriteContainer'");
    view = finder.findRequiredView(source, R.id.menu_logout_container, "field 'logoutContainer'");
    target.logoutContainer = finder.castView(view, R.id.menu_logout_container, "field 'logoutContainer'");
    view = finder.findRequiredView(source, R.id.menu_logout_illuminator, "field 'logoutIlluminator'");
    target.logoutIlluminator = view;
    view = finder.findRequiredView(source, R.id.menu_return, "field 'hideMenu'");
    target.hideMenu = finder.castView(view, R.id.menu_return, "field 'hideMenu'");
    view = finder.findRequiredView(source, R.id.reset_news_button, "field 'resetNewsButton' and method 'onNewsResetClicked'");
    target.resetNewsButton = finder.castView(view, R.id.reset_news_button, "field 'resetNewsButton'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps run
    // onNewsResetClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onNewsResetClicked();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the reset button view.
   */
  @Override public void unbind(T target) {
    target.favoriteIlluminator = null;
    target.newsIlluminator = null;
    target.newsContainer = null;
    target.favoriteContainer = null;
    target.logoutContainer = null;
    target.logoutIlluminator = null;
    target.hideMenu = null;
    target.resetNewsButton = null;
  }
}
