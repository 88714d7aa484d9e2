/*
 * Binds a SelectionFragment's view fields, header click handler and two resource values from a
 * source, and clears the view fields again on unbind. Each field is looked up through the Finder
 * by id, which requires the view to exist, then cast to the field's type. The available_news view
 * is looked up once and both fills headerBarText and receives the click listener. Resource values
 * come from the source's context.
 */
package com.eltavik.selection;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.eltavik.R;

public class SelectionFragment$$ViewBinder<T extends SelectionFragment> implements ViewBinder<T> {

    @Override
    public void bind(final Finder finder, final T target, Object source) {
        target.loaderProgressCircle = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.viewer_loader_overlay, "field 'loaderProgressCircle'"), R.id.viewer_loader_overlay, "field 'loaderProgressCircle'");
        target.listView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.news_stack_view, "field 'listView'"), R.id.news_stack_view, "field 'listView'");
        target.headerBar = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.back_to_selector_bar, "field 'headerBar'"), R.id.back_to_selector_bar, "field 'headerBar'");
        target.emptyContainer = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.empty, "field 'emptyContainer'"), R.id.empty, "field 'emptyContainer'");
        // A single lookup serves both the field and the click handler, so the description string
        // names both.
        View view = (View) finder.findRequiredView(source, R.id.available_news, "field 'headerBarText' and method 'onHeaderBarClick'");
        target.headerBarText = (TextView) finder.castView(view, R.id.available_news, "field 'headerBarText'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener holds the target, so clicks keep reaching this fragment instance
                // until the view is gone.
                target.onHeaderBarClick();
            }
        });
        Resources res = finder.getContext(source).getResources();
        // getDimensionPixelSize returns whole pixels, which the header builder uses directly as
        // the header height.
        target.headerHeight = res.getDimensionPixelSize(R.dimen.back_to_selector_bar_height);
        target.newsFormat = res.getString(R.string.back_to_selector_text);
    }

    @Override
    public void unbind(T target) {
        // Only the five view fields are cleared; headerHeight and newsFormat keep their values
        // after unbind.
        target.loaderProgressCircle = null;
        target.listView = null;
        target.headerBar = null;
        target.emptyContainer = null;
        target.headerBarText = null;
    }
}
