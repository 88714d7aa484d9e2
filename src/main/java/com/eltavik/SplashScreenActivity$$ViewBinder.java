/*
 * Connects SplashScreenActivity's register and login buttons, subtitle text and loader container
 * to their fields by view id, and clears them on unbind. All four lookups are required, so the
 * splash layout must contain every id. No click listeners are attached here; the activity sets
 * them itself once the buttons are revealed.
 */
package com.eltavik;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class SplashScreenActivity$$ViewBinder<T extends SplashScreenActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    // The register button uses the same id, confirm_signup_button, as the confirm button on the
    // signup form.
    view = finder.findRequiredView(source, R.id.confirm_signup_button, "field 'registerButton'");
    target.registerButton = finder.castView(view, R.id.confirm_signup_button, "field 'registerButton'");
    view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.splashscreen_subtitle, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.splashscreen_subtitle, "field 'subtitleText'");
    view = finder.findRequiredView(source, R.id.splashscreen_loader_container, "field 'loaderContainer'");
    target.loaderContainer = finder.castView(view, R.id.splashscreen_loader_container, "field 'loaderContainer'");
  }

  @Override public void unbind(T target) {
    target.registerButton = null;
    target.loginButton = null;
    target.subtitleText = null;
    target.loaderContainer = null;
  }
}
