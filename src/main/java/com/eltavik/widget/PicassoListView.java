/*
 * A ListView that can serve as a Picasso load target: the loaded bitmap becomes its background,
 * while a failed load and the placeholder stage leave the background unchanged.
 */
package com.eltavik.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoListView extends ListView implements Target {
    public PicassoListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PicassoListView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Below API 16 it falls back to setBackgroundDrawable and a BitmapDrawable built without
        // resources. From API 16 on, setBackground is given resources, so the bitmap is scaled for
        // the screen's density.
        if (Build.VERSION.SDK_INT < 16) {
            this.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            this.setBackground(new BitmapDrawable(this.getResources(), bitmap));
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
