/*
 * Fills and clears TutorialFragment's two view fields for ButterKnife. bind looks up each required
 * view by id in source and casts it into the target field; unbind sets both fields back to null.
 */
package com.eltavik.tutorial;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.eltavik.R;

public class TutorialFragment$$ViewBinder<T extends TutorialFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent, so every
    // tutorial page layout must contain both views.
    view = finder.findRequiredView(source, R.id.tuto_next_button, "field 'nextButton'");
    target.nextButton = finder.castView(view, R.id.tuto_next_button, "field 'nextButton'");
    view = finder.findRequiredView(source, R.id.tuto_title_text, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tuto_title_text, "field 'titleText'");
  }

  @Override
  public void unbind(T target) {
    target.nextButton = null;
    target.titleText = null;
  }
}
