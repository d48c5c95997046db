package com.melvonor.melvonor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter base whose createFragment returns an empty Fragment unless a subclass overrides
 * it.
 */
public abstract class FragmentPagerBase extends FragmentStatePagerAdapter {

    public FragmentPagerBase(FragmentManager fm) {
        super(fm);
    }

    public Fragment createFragment(int position) {
        return new Fragment();
    }
}
