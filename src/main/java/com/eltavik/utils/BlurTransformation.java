/*
 * Box-blurs a bitmap for Picasso. The pixels are copied out, blurred along rows into a scratch
 * array, then blurred along columns back into the first array. They are then written into a new
 * ARGB_8888 bitmap. Each pass keeps running sums of all four channels, so its cost does not grow
 * with the radius.
 */
package com.eltavik.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs an image with a box blur of the given radius, run once across and once down.
 */
public class BlurTransformation implements Transformation {
    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        // Row pass: each line is width pixels taken with step 1, and lines start width apart.
        blur(pixels, tmp, width, height, 1, width);
        // Column pass with the roles swapped: each line is height pixels taken with step width,
        // lines start 1 apart, and the results land back in pixels.
        blur(tmp, pixels, height, width, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction: lines of
     * length pixels step by step, the lines themselves lineStep apart.
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        // Clamped to 0..length-1 so the window never spans past the line. A negative radius
        // becomes 0, which copies the line unchanged.
        int r = Math.max(0, Math.min(radius, length - 1));
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            // Preloads the window for position 0 with pixels 0..r, since nothing lies to the left
            // of the start. Example: r=2 gives count 3.
            for (int i = 0; i <= r && i < length; i++) {
                int c = in[base + i * step];
                // Alpha is taken with >>> so that a pixel whose alpha is above 127 does not
                // sign-extend into the sum.
                a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                // Divides by count, the number of pixels actually inside the window, so edges are
                // averaged over fewer pixels rather than padded. With r=2 that is 3 pixels at i=0
                // and 5 in the middle.
                out[base + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (green / count) << 8 | (int) (blue / count);
                // Slides the window for i+1 by dropping pixel i-r and adding pixel i+r+1.
                int leaving = i - r;
                if (leaving >= 0) {
                    int c = in[base + leaving * step];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; green -= (c >> 8) & 0xff; blue -= c & 0xff;
                    count--;
                }
                int entering = i + r + 1;
                if (entering < length) {
                    int c = in[base + entering * step];
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                    count++;
                }
            }
        }
    }

    @Override
    public String key() {
        // The radius is part of the key, so Picasso caches blurs of different radii apart.
        return "blur(radius=" + radius + ")";
    }
}
