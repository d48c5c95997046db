/*
 * Resets the app bar when the navigation item changes, for either activity type. It takes the app
 * bar, toolbar and toolbar wrapper from a PrivateActivity, or otherwise from a PublicActivity.
 * Except for the planning item, it then expands the bar again after the long animation delay. What
 * it rebuilds depends on how many children the collapsing toolbar holds (more than three, exactly
 * three, or exactly two): it removes leading children, restores the tab wrapper's height and
 * visibility, resets scroll flags and restores the collapsing toolbar's height.
 * Config.getEndpointsForItem calls it before choosing the new endpoints.
 */
package com.melvonor.melvonor.utils.config;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.utils.AutoScrollViewPager;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class AppBarHelper {
    public static void updateAppBar(Activity activity, int itemId) {
        AppBarLayout appbar;
        CollapsingToolbarLayout collapsingToolbarLayout;
        ViewGroup toolbar;
        ViewGroup toolbarWrapper;

        // Any activity that is not a PrivateActivity is cast to PublicActivity, so another
        // activity type throws ClassCastException here.
        if (activity instanceof PrivateActivity) {

            PrivateActivity act = (PrivateActivity) activity;

            appbar = act.getAppBarLayout();
            toolbar = act.getToolbar();
            toolbarWrapper = act.getToolbarWrapper();
        } else {
            PublicActivity act = (PublicActivity) activity;

            appbar = act.getAppBarLayout();
            toolbar = act.getToolbar();
            toolbarWrapper = act.getToolbarWrapper();
        }

        collapsingToolbarLayout = appbar.findViewById(R.id.collapsing_toolbar_layout);
        Resources resources = activity.getResources();

        // The planning item leaves the bar's expansion as it is. Every other item expands it after
        // config_longAnimTime milliseconds, posted on a Handler tied to the calling thread's
        // Looper.
        if (itemId != R.id.nav_planning) {
            new Handler().postDelayed(() -> appbar.setExpanded(true), resources.getInteger(android.R.integer.config_longAnimTime));
        }

        if (collapsingToolbarLayout != null) {
            // With more than three children, up to two leading views are removed, one per check
            // below. For example, five children become four and then three, and four children
            // become three and then two.
            if (collapsingToolbarLayout.getChildCount() > 3) {
                // On rétablit la hauteur du tablayout
                toolbarWrapper.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.tab_layout_height_default);
                toolbarWrapper.setVisibility(View.VISIBLE);
                ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).setParallaxMultiplier(0.0f);

                if (collapsingToolbarLayout.getChildCount() > 1) {
                    // A leading auto-scrolling pager has its scrolling paused before it leaves the
                    // layout.
                    if (collapsingToolbarLayout.getChildAt(0) instanceof AutoScrollViewPager) {
                        AutoScrollViewPager viewPager = (AutoScrollViewPager) collapsingToolbarLayout.getChildAt(0);
                        viewPager.pauseAutoScroll();
                    }
                    collapsingToolbarLayout.removeViewAt(0);
                }

                if (collapsingToolbarLayout.getChildCount() > 1) {
                    collapsingToolbarLayout.removeViewAt(0);
                }

                // The branch ends by giving the collapsing toolbar its standard
                // collapsing_toolbar_height, as the other two branches do.
                collapsingToolbarLayout.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.collapsing_toolbar_height);
            } else if (collapsingToolbarLayout.getChildCount() == 3) {
                // On reactive le tab layout
                toolbarWrapper.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.tab_layout_height_default);
                toolbarWrapper.setVisibility(View.VISIBLE);
                ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).setParallaxMultiplier(0.0f);

                ((AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
                // Only the first child is removed here, so three children become two. The flags
                // set just above include enter-always-collapsed.
                collapsingToolbarLayout.removeViewAt(0);

                collapsingToolbarLayout.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.collapsing_toolbar_height);
            } else if (collapsingToolbarLayout.getChildCount() == 2) {
                // On reactive le tab layout
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
                // With two children nothing is removed. The flags switch to enter-always, so the
                // bar scrolls back in on any downward scroll, and setLayoutParams applies the
                // changed params.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                collapsingToolbarLayout.setLayoutParams(params);

                toolbarWrapper.setVisibility(View.VISIBLE);
                collapsingToolbarLayout.getLayoutParams().height = resources.getDimensionPixelOffset(R.dimen.collapsing_toolbar_height);
            }
        }
    }
}
