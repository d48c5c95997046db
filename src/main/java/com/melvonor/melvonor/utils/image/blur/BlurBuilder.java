/*
 * Collects a context, an image source and a radius, then builds a BitmapBlurrer loaded with that
 * source. build picks the first source set in the order resource id, drawable, bitmap. It uses the
 * default-radius constructor when radius is zero.
 */
package com.melvonor.melvonor.utils.image.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BlurBuilder {

    private transient Context context;
    /**
     * -1 marks that no resource id has been set.
     */
    private transient int resId = -1;
    private transient Drawable drawable;
    private transient Bitmap bitmap;
    /**
     * Zero selects BitmapBlurrer's default radius of 7.5.
     */
    private transient float radius;

    public BlurBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public BlurBuilder setResId(int resId) {
        this.resId = resId;
        return this;
    }

    /**
     * Example: setContext(ctx).setResId(id).build() yields a default-radius blurrer loaded from
     * that resource, and calling blur on it gives the image.
     */
    public BitmapBlurrer build() {
        if (context != null) {
            if (radius == 0F) {
                if (resId != -1) {
                    BitmapBlurrer bitmapBlurrer = new BitmapBlurrer(context);
                    bitmapBlurrer.setResource(resId);
                    return bitmapBlurrer;
                } else if (drawable != null) {
                    BitmapBlurrer bitmapBlurrer = new BitmapBlurrer(context);
                    bitmapBlurrer.setDrawable(drawable);
                    return bitmapBlurrer;
                } else if (bitmap != null) {
                    BitmapBlurrer bitmapBlurrer = new BitmapBlurrer(context);
                    bitmapBlurrer.setBitmap(bitmap);
                    return bitmapBlurrer;
                }
            } else {
                if (resId != -1) {
                    BitmapBlurrer bitmapBlurrer = new BitmapBlurrer(context, radius);
                    bitmapBlurrer.setResource(resId);
                    return bitmapBlurrer;
                } else if (drawable != null) {
                    BitmapBlurrer bitmapBlurrer = new BitmapBlurrer(context, radius);
                    bitmapBlurrer.setDrawable(drawable);
                    return bitmapBlurrer;
                } else if (bitmap != null) {
                    BitmapBlurrer bitmapBlurrer = new BitmapBlurrer(context, radius);
                    bitmapBlurrer.setBitmap(bitmap);
                    return bitmapBlurrer;
                }
            }
        }
        // Reached when the context is null or no source was set; NullPointerException is thrown
        // even though nothing was dereferenced.
        throw new NullPointerException("The context or resInput, drawableInput and bitmapInput are null.");
    }
}
