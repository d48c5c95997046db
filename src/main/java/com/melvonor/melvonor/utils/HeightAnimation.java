/*
 * Animates a view's layout height over 300 ms, writing the interpolated value into its layout
 * params and requesting a layout on each frame.
 */
package com.melvonor.melvonor.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private final transient float targetHeight;

    private final transient float startHeight;

    private final transient View view;

    public HeightAnimation(View view, float startHeight, float targetHeight) {
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
        this.view = view;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // A linear blend truncated to int, e.g. from 100 to 300 at interpolated time 0.25 gives
        // 150.
        float newHeight = startHeight + (this.targetHeight - startHeight) * interpolatedTime;
        view.getLayoutParams().height = (int) newHeight;
        view.requestLayout();
    }
}
