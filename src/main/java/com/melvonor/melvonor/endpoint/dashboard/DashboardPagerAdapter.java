/*
 * Supplies the pages of the endless header carousel. Position 0 of each cycle is the dashboard
 * summary built from the planning endpoints, and position k is a card for tab endpoint k−1. The
 * pager count is the cycle length times 1000, so cardCount is recovered by dividing by 1000, and
 * every position is reduced modulo cardCount. One Call field is threaded through every buildCall,
 * so each entry receives the call left by the one before. Selecting a page retitles the toolbar
 * and redraws one dot per cycle element.
 */
package com.melvonor.melvonor.endpoint.dashboard;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.FragmentPagerBase;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.utils.AutoScrollViewPager;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.EndpointsConfig;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;

import retrofit2.Call;

public class DashboardPagerAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener{

    /**
     * The static planning endpoints fill the summary page.
     */
    private ArrayList<ModuleEntry<?>> headerItems;
    /**
     * These are the same tab endpoints the fragment counted, so that card k always maps to element
     * k−1 here.
     */
    private final ArrayList<ModuleEntry<?>> cardItems;

    private final int cardCount;
    private final int pageCount;
    private Call currentCall;
    protected SparseArray<View> pageViews = new SparseArray<>();
    private LinearLayoutCompat indicatorLayout;
    private AutoScrollViewPager pager;
    private final Config config;
    private final PrivateActivity activity;

    public DashboardPagerAdapter(PrivateActivity activity, Config config, int pageCount, AutoScrollViewPager pager, LinearLayoutCompat indicatorLayout) {
        this.activity = activity;
        this.config = config;
        headerItems = EndpointsConfig.getPlanningEndpoints();
        cardItems = new EndpointsConfig(activity).getTabEndpoints();

        this.pager = pager;

        this.pageCount = pageCount;
        // The pages are repeated 1000 times to allow endless scrolling
        this.cardCount = pageCount / 1000;
        this.indicatorLayout = indicatorLayout;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Not used currently
    }

    @Override
    public void onPageSelected(int position) {
        // The element is taken from the pager's current item; with cardCount 4, item 1002 gives
        // element 2, which titles the toolbar with the second card's subtitle.
        updateIndicators(pager.getCurrentItem() % cardCount, activity);
        pager.setCurrentItem(position, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Not used currently
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = null;

        int currentElement = 0;

        // Keeps a cardCount of 0 from dividing by zero; every position then renders as the summary
        // page.
        if (cardCount > 0) {
            currentElement = position % cardCount;
        }

        // The fragment passed on starts as the main pager's current fragment but is replaced by
        // the first non-null fragment in the manager.
        if (activity != null) {
            int viewPagerCurrentItem = activity.getViewPager().getCurrentItem();
            FragmentPagerBase fragmentAdapter = (FragmentPagerBase) activity.getViewPager().getAdapter();
            fragment = fragmentAdapter.getFragment(viewPagerCurrentItem);
            for (Fragment fragmentItem : activity.getSupportFragmentManager().getFragments()) {
                if (fragmentItem != null) {
                    fragment = fragmentItem;
                    break;
                }
            }
        } else {
            // Without an activity, a card layout is returned without being added to the container
            // or tracked.
            return View.inflate(container.getContext(), R.layout.row_dashboard_card, null);
        }

        View currentPage;

        if (currentElement == 0) {
            currentPage = View.inflate(container.getContext(), R.layout.row_dashboard, null);
            // The first container is hidden when there is exactly one header entry, and the second
            // is shown only with more than two; with two entries, only the first is visible.
            currentPage.findViewById(R.id.dashboard_first_item_container).setVisibility(headerItems.size() == 1 ? View.GONE : View.VISIBLE);
            currentPage.findViewById(R.id.dashboard_seconde_item_container).setVisibility(headerItems.size() > 2 ? View.VISIBLE : View.GONE);
            for (ModuleEntry<?> item : headerItems) {
                // DashboardHeaderItem is skipped for bindView because its buildCall already binds
                // the same header.
                if (!(item instanceof DashboardHeaderItem)) {
                    item.bindView(currentPage);
                }
                currentCall = item.buildCall(currentPage, config, fragment, currentCall);
            }
        } else {
            currentPage = View.inflate(container.getContext(), R.layout.row_dashboard_card, null);
            // The card is tagged with the endpoint index looked up from its subtitle.
            currentPage.setTag(new EndpointsConfig(container.getContext()).getIndexForName(cardItems.get(currentElement - 1).getSubtitle(currentPage.getContext()), currentPage.getContext()));
            currentCall = cardItems.get(currentElement - 1).buildCall(currentPage, config, fragment, currentCall);
        }

        container.addView(currentPage);
        // Pages are tracked by adapter position and removed again in destroyItem.
        pageViews.put(position, currentPage);
        return currentPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pageViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Update the dots according to the given position
     *
     * @param currentElement the current position
     */
    private void updateIndicators(int currentElement, PrivateActivity activity) {
        // The dots are rebuilt from scratch on every page change. Each dot is a square sized by
        // item_horizontal_margin and set apart by item_padding_content. The current element is
        // drawn fully opaque and the rest at half alpha.
        this.indicatorLayout.removeAllViews();

        if (currentElement == 0) {
            activity.getToolbar().setTitle(activity.getResources().getString(R.string.action_dashboard));
        } else {
            activity.getToolbar().setTitle(cardItems.get(currentElement - 1).getSubtitle(activity.getApplicationContext()));
        }
        try {
            for (int i = 0; i < cardCount; i++) {
                ImageView dot = new ImageView(activity);
                dot.setImageResource(R.drawable.indicator);
                if (i == currentElement) {
                    dot.setAlpha(1.0f);
                } else {
                    dot.setAlpha(0.5f);
                }

                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.item_horizontal_margin),
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_horizontal_margin));

                params.setMargins(activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content),
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content),
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content),
                        activity.getResources().getDimensionPixelOffset(R.dimen.item_padding_content));

                dot.setLayoutParams(params);

                this.indicatorLayout.addView(dot);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate every page.
        return POSITION_NONE;
    }
}
