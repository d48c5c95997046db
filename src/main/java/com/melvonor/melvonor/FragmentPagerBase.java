package com.melvonor.melvonor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter base whose getFragment returns an empty Fragment unless a subclass overrides
 * it.
 */
public abstract class FragmentPagerBase extends FragmentStatePagerAdapter {

    public FragmentPagerBase(FragmentManager fm) {
        super(fm);
    }

    public Fragment getFragment(int position) {
        return new Fragment();
    }
}
