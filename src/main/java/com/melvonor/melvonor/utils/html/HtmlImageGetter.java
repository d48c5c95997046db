/*
 * Serves as the Html.ImageGetter for HTML rendering; returning null leaves Html to draw its own
 * default placeholder.
 */
package com.melvonor.melvonor.utils.html;

import android.graphics.drawable.Drawable;
import android.text.Html;

public class HtmlImageGetter implements Html.ImageGetter {

    // Inline images are not loaded.
    @Override
    public Drawable getDrawable(String source) {
        return null;
    }
}
