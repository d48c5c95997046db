package com.melvonor.melvonor.onboarding.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that also keeps the position the activity last handled, which lags the pager's own
 * current item until the activity has processed the page change.
 */
public class OnBoardingViewPager extends ViewPager {

    /**
     * Starts at 0 to match the pager's first item.
     */
    private int currentPosition = 0;

    public OnBoardingViewPager(Context context) {
        super(context);
    }

    public OnBoardingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Until this is called after a page change, it differs from getCurrentItem(), which shows the
     * change is not yet handled.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
