/*
 * Supplies the pages of a ViewPager from a list of ModuleEntry sections. getItem builds each page
 * through EndpointFragmentFactory and caches it by position until destroyItem drops it, so
 * getFragment returns only pages still alive. Titles come from each entry's getTitleAt. As the
 * page-change listener, a selected page records its entry's analytics name as a view.
 */
package com.melvonor.melvonor;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

/**
 * A {@link FragmentPagerBase} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionPagerAdapter extends FragmentPagerBase implements ViewPager.OnPageChangeListener {

    private transient ArrayList<ModuleEntry<?>> sections;

    private final transient Context context;

    /**
     * Optional payload; when non-null every page is built with createFragmentWithData instead of
     * createFragment.
     */
    private transient Object extra;

    /**
     * Position-keyed cache filled by getItem and cleared per position in destroyItem.
     */
    private final transient SparseArray<Fragment> fragments = new SparseArray<>();


    public SectionPagerAdapter(Context context, FragmentManager fm, ArrayList<ModuleEntry<?>> sections, Object extra) {
        super(fm);

        this.sections = sections;

        this.context = context;

        this.extra = extra;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

        fragments.remove(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Positions past the end of the list are ignored, and entries without an analytics name
        // record nothing.
        if (sections.size() > position) {
            String title = sections.get(position).getAnalyticsName(context);

            if (title != null) {
                Countly.sharedInstance().recordView(title);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public CharSequence getPageTitle(int position) {

        // No bounds check here, unlike onPageSelected.
        return sections.get(position).getTitleAt(context, position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (this.extra != null) {
            fragment = new EndpointFragmentFactory().createFragmentWithData(position, sections, context, extra);
        } else {
            fragment = new EndpointFragmentFactory().createFragment(position, sections, context);

        }

        // Caches the fragment so getFragment can return it later.
        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public Fragment getFragment(int position) {
        // Returns only a cached fragment; null if getItem has not run for this position or the page was
        // destroyed.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return sections.size();


    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is reported as having no position, so on a data-set change the pager
        // treats all of them as removed.
        return POSITION_NONE;
    }

}
