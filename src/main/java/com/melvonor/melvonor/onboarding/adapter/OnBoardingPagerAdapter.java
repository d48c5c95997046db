/*
 * Feeds the onboarding pages to a ViewPager. Each position builds a new OnboardingPageFragment
 * from the page at that index, and the page count is the list size. The constructor also sets the
 * indicator's dot count and highlights the first dot without animation.
 */
package com.melvonor.melvonor.onboarding.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melvonor.melvonor.onboarding.OnboardingPageFragment;
import com.melvonor.melvonor.onboarding.view.PagingIndicator;

import java.util.ArrayList;

/**
 * Makes one {@link OnboardingPageFragment} per page and sizes the indicator to the page count.
 */
public class OnBoardingPagerAdapter extends FragmentStatePagerAdapter {

    private final int viewPagerId;
    private final ArrayList<OnBoardingPage> pages;

    public OnBoardingPagerAdapter(FragmentManager fragmentManager, int viewPagerId,
                                  PagingIndicator pagingIndicator, ArrayList<OnBoardingPage> pages) {
        // With this behaviour only the current page's fragment is resumed; the other pages stay at
        // STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.viewPagerId = viewPagerId;
        // The list is held by reference, and the indicator count is set only once below, so later
        // changes to the list do not update the dots.
        this.pages = pages;

        pagingIndicator.setPageCount(pages.size());
        pagingIndicator.setPage(0, false);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return OnboardingPageFragment.newInstance(viewPagerId, pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
