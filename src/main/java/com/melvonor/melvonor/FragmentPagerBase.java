package com.melvonor.melvonor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.o;

/**
 * Pager adapter base whose createFragment returns an empty Fragment unless a subclass overrides
 * it.
 */
public abstract class FragmentPagerBase extends o {

    public FragmentPagerBase(i_2 fm) {
        super(fm);
    }

    public Fragment createFragment(int position) {
        return new Fragment();
    }
}
