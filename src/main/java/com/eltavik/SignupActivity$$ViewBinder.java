/*
 * Connects SignupActivity's form views to its fields by view id and wires its two buttons to its
 * signup methods. bind finds each required view in the given source, casts it to the field's type
 * and assigns it. The confirm button also gets a listener that calls emailSignup. The Facebook
 * button is looked up as optional and gets a listener calling facebookSignup only if it is
 * present. unbind clears the six view fields again.
 */
package com.eltavik;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class SignupActivity$$ViewBinder<T extends SignupActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, or the field and method, so a lookup failure can say
    // which binding needed the missing view.
    view = finder.findRequiredView(source, R.id.name_edit_text, "field 'nameEditText'");
    target.nameEditText = finder.castView(view, R.id.name_edit_text, "field 'nameEditText'");
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'mailEditText'");
    target.mailEditText = finder.castView(view, R.id.email_edit_text, "field 'mailEditText'");
    view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.term_of_use_switch, "field 'termOfUseSwitch'");
    target.termOfUseSwitch = finder.castView(view, R.id.term_of_use_switch, "field 'termOfUseSwitch'");
    view = finder.findRequiredView(source, R.id.term_of_use_text, "field 'termOfUseText'");
    target.termOfUseText = finder.castView(view, R.id.term_of_use_text, "field 'termOfUseText'");
    view = finder.findRequiredView(source, R.id.confirm_signup_button, "field 'confirmButton' and method 'emailSignup'");
    target.confirmButton = finder.castView(view, R.id.confirm_signup_button, "field 'confirmButton'");
    // A debouncing listener ignores extra taps that arrive in quick succession, so rapid clicks do
    // not start emailSignup several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.emailSignup();
      }
    });
    // An optional lookup gives null instead of failing, so a layout without this button still
    // binds; no field keeps this view.
    view = finder.findOptionalView(source, R.id.facebook_signup_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.facebookSignup();
        }
      });
    }
  }

  /**
   * Only fields are cleared; the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.nameEditText = null;
    target.mailEditText = null;
    target.passwordEditText = null;
    target.termOfUseSwitch = null;
    target.termOfUseText = null;
    target.confirmButton = null;
  }
}
