package com.eltavik.selection;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltavik.utils.Dimension;

/**
 * Helps to display a nice padding between each selection list item.
 */
public class SelectionFragment$PaddingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Amount of space to add between each item of the selection list.
     */
    private float spacing;

    /**
     * Constructor of the decoration class.
     */
    public SelectionFragment$PaddingItemDecoration(Context context) {
        // The spacing is constant.
        spacing = Dimension.dpToPx(context, 35.0f);
    }

    /**
     * Delegate for each item measurement.
     * @param outRect used to store the item measurement.
     * @param view item to measure.
     * @param parent recyclerview owner.
     * @param state current state of recyclerview.
     */
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Just add vertical spacing between each item.
        outRect.bottom += spacing;
    }
}
