/*
 * Tints a bitmap for Picasso. The source is drawn onto a new ARGB_8888 bitmap of the same size
 * through a SRC_ATOP colour filter, so the colour covers only where the image has alpha and the
 * image's alpha is kept. The source is then recycled.
 */
package com.eltavik.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Lays a colour over an image (the colour's alpha sets how much of the image shows through).
 */
public class ColorFilterTransformation implements Transformation {
    private final int color;

    public ColorFilterTransformation(int color) {
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The hex colour in the key keeps Picasso's cache entries for different tints apart.
        return "colorFilter(color=" + Integer.toHexString(color) + ")";
    }
}
