/*
 * The constructor styles the text as white bold 12sp with 5dp horizontal padding on a red rounded
 * background. It starts hidden and adds itself to the target at the top-end corner. The target
 * must be a ViewGroup. The margin and position setters cast getLayoutParams to
 * FrameLayout.LayoutParams, which holds while the target is a FrameLayout. show and hide only
 * toggle visibility, and the count itself is set with TextView's setText.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small rounded count badge laid over a corner of its target, a FrameLayout it is added to.
 */
public class BadgeView extends AppCompatTextView {

    /**
     * The numbering carries the meaning: 1 and 2 are top, 3 and 4 are bottom, odd values are start
     * and even values are end.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    public BadgeView(Context context, View target) {
        super(context);
        int padding = (int) AppUtils.dpToPx(getResources(), 5);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setBadgeBackgroundColor(Color.RED);
        // The badge stays hidden until show is called.
        setVisibility(View.GONE);
        ((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        // Each call builds a new drawable with a 10dp corner radius, replacing any earlier
        // background.
        background.setCornerRadius(AppUtils.dpToPx(getResources(), 10));
        background.setColor(color);
        setBackground(background);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // The same margin is applied on both horizontal sides and on both vertical sides.
        params.setMargins(horizontal, vertical, horizontal, vertical);
        setLayoutParams(params);
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // For example, POSITION_BOTTOM_LEFT (3) is above 2, giving BOTTOM, and 3 % 2 == 1 gives
        // START. Values outside 1 to 4 still map to something, for instance 0 gives TOP|END. START
        // and END mirror in right-to-left layouts.
        params.gravity = (position <= POSITION_TOP_RIGHT ? Gravity.TOP : Gravity.BOTTOM)
                | (position % 2 == 1 ? Gravity.START : Gravity.END);
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
