/*
 * Turns a ViewPager into a looping carousel: a Handler message advances one page and reposts
 * itself after the interval plus the last scroll's duration. Touches, visibility changes and
 * window focus changes stop the loop by clearing the flag and the queued message, or restart it by
 * posting a new one. The internal scroller is swapped by reflection so its duration can be read
 * and scaled. Start and resume do nothing while the adapter is null or has fewer than two pages.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    private transient Handler handler;

    private transient boolean autoScrolling;

    private transient boolean userTouching;

    private transient FixedSpeedScroller scroller;

    /**
     * Pause in ms once a page settles; the posted delay also adds the scroll duration, e.g. 1500 +
     * 600 = 2100 ms after a 600 ms page change.
     */
    private long interval = 1500;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    private void init() {
        handler = new AutoScrollHandler(this);
        initScroller();
    }

    /**
     * Swaps ViewPager's private mScroller for a FixedSpeedScroller built with ViewPager's own
     * sInterpolator, so page changes keep the usual easing; if reflection throws, the trace is
     * printed and the default scroller stays.
     */
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new FixedSpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing message 0 before posting keeps at most one step queued, so repeated start, resume
     * or handler calls restart the countdown instead of stacking scrolls.
     */
    private void scheduleNextScroll(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Unlike resumeAutoScroll, the first step waits exactly the given delay.
     */
    public void startAutoScroll(int mills) {
        // jika adapternya null atau cuma sedikit, biarin. gak perlu autoscroll
        if (getAdapter() == null || getAdapter().getCount() <= 1) {
            return;
        }
        autoScrolling = true;
        scheduleNextScroll(mills);
    }

    //minta parent untuk tidak mengintersep touch event dari viewpager
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press pauses the loop only while it is running, and sets userTouching so that a
        // release resumes it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && autoScrolling) {
            userTouching = true;
            pauseAutoScroll();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && userTouching) {
            resumeAutoScroll();
        }
        // Requested on every event so that a scrolling parent does not take over the pager's
        // horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wraps after the last page: with 4 pages at index 3, nextIndex 4 equals the count, so page 0
     * is shown. A null adapter or a single page changes nothing.
     */
    public void scrollToNext() {
        int nextIndex;
        androidx.viewpager.widget.PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            int itemsCount = adapter.getCount();
            if (itemsCount <= 1) {
                return;
            }
            nextIndex = getCurrentItem() + 1;
            if (nextIndex < 0) {
                this.setCurrentItem(itemsCount - 1, true);
            } else if (nextIndex == itemsCount) {
                this.setCurrentItem(0, true);
            } else {
                setCurrentItem(nextIndex, true);
            }
        }
    }

    public void resumeAutoScroll() {
        // jika adapternya null atau cuma sedikit, biarin. gak perlu autoscroll
        if (getAdapter() == null || getAdapter().getCount() <= 1) {
            return;
        }
        autoScrolling = true;
        scheduleNextScroll(interval + scroller.getDuration());
    }

    public long getInterval() {
        return interval;
    }

    public void pauseAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            resumeAutoScroll();
        } else {
            pauseAutoScroll();
        }
    }

    /**
     * Called when the window containing this view gains or loses focus.
     *
     * @param hasWindowFocus The new focus state of the window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            resumeAutoScroll();
        } else {
            pauseAutoScroll();
        }
    }

    /**
     * Set the auto scroll interval, to which the scroll duration is added between pages.
     *
     * @param interval the interval in ms
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public static class FixedSpeedScroller extends Scroller {
        private transient double durationFactor = 1.0;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Scales the duration and truncates it, e.g. 600 ms with factor 0.5 gives 300 ms, and
            // 250 ms with 0.75 gives 187 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }

        /**
         * Set scrolling factor, in other words smaller value will result in faster scrolling.
         *
         * @param factor the factor from 0~x, where 0&lt;factor&lt;1 will result in faster scrolling and
         *               otherwise results in slower scrolling.
         */
        private void setDurationFactor(double factor) {
            this.durationFactor = factor;
        }
    }

    private static class AutoScrollHandler extends Handler {

        /**
         * Held weakly so that a queued message does not keep a discarded pager reachable; once the
         * pager is collected, the message is dropped and the loop ends.
         */
        private final transient WeakReference<AutoScrollViewPager> viewPagerRef;

        AutoScrollHandler(final AutoScrollViewPager viewPager) {
            super();
            this.viewPagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                AutoScrollViewPager viewPager = viewPagerRef.get();
                if (viewPager != null) {
                    viewPager.scroller.setDurationFactor(1);
                    viewPager.scrollToNext();
                    viewPager.scroller.setDurationFactor(1);
                    viewPager.scheduleNextScroll(viewPager.interval + viewPager.scroller.getDuration());
                }
            }
        }
    }
}
