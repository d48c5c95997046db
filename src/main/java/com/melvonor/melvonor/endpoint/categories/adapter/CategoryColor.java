/*
 * Holds a computed color together with the image drawable it came from, as one entry in the
 * adapter's per-url color cache; getDrawable returns a new empty drawable when none was stored.
 */
package com.melvonor.melvonor.endpoint.categories.adapter;

import android.graphics.drawable.BitmapDrawable;

public class CategoryColor {
    int color;
    BitmapDrawable drawable;

    public CategoryColor(int color, BitmapDrawable drawable) {
        this.color = color;
        this.drawable = drawable;
    }

    public int getColor() {
        return color;
    }

    public BitmapDrawable getDrawable() {
        return drawable != null ? drawable : new BitmapDrawable();
    }
}
