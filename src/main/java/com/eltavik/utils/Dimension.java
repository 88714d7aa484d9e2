package com.eltavik.utils;

import android.content.Context;

public class Dimension {
    /**
     * Density-independent pixels to the screen's pixels.
     */
    public static float dpToPx(Context context, float dp) {
        // Example: 48 dp at density 2.0 gives 96 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
