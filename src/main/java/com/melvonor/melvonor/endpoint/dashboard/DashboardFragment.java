/*
 * Shows one entry from a list of dashboard modules inside a swipe-to-refresh list, and builds the
 * private area's header carousel. newInstance hands over the list and a section index.
 * onCreateView picks the entry at that index, binds it to the inflated view and lets it start a
 * request. It keeps the returned Call so that a refresh can pass it back in and onDestroyView can
 * cancel it. The options menu carries a notification action whose badge counts unseen items read
 * from a JSON disk cache. buildToolbarLayoutSetup returns a Runnable that, in a PrivateActivity,
 * puts an auto-scrolling pager, its dot indicators and a blurred background into the collapsing
 * toolbar.
 */
package com.melvonor.melvonor.endpoint.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity;
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.AutoScrollViewPager;
import com.melvonor.melvonor.utils.BadgeView;
import com.melvonor.melvonor.utils.PlaceholderAdapter;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.EndpointsConfig;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.melvonor.utils.helpers.SessionNavigator;
import com.melvonor.melvonor.utils.image.blur.BlurBuilder;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;

public class DashboardFragment extends Fragment {

    /**
     * The list is set on the instance by newInstance and is never written to the bundle, so a
     * fragment rebuilt by the system starts with null here.
     */
    private ArrayList<ModuleEntry<?>> items;
    /**
     * Static, so one value is shared by every instance; each onCreateView that finds its section
     * overwrites it with that fragment's list.
     */
    private static ArrayList<ModuleEntry<?>> sharedItems;
    /**
     * Raw-typed entry at the section index; it stays null when the index lookup in onCreateView
     * fails, which setUserVisibleHint checks for.
     */
    private ModuleEntry section;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Call returned by the section's buildCall; each refresh passes the previous one back in and
     * stores the one it gets.
     */
    private Call pendingCall;
    private Config appConfig;
    /**
     * Saved under the key "query" and read back in onCreateView.
     */
    private String searchQuery = "";
    /**
     * Created in onCreateOptionsMenu; until then loadNotificationBadge does nothing.
     */
    private BadgeView badge;

    public DashboardFragment() {
    }

    /**
     * Only the index goes into the arguments, while the list itself is set directly; for example,
     * sectionNumber 2 makes onCreateView show items.get(2).
     */
    public static DashboardFragment newInstance(ArrayList<ModuleEntry<?>> items, int sectionNumber) {
        DashboardFragment fragment = new DashboardFragment();
        fragment.setItems(items);
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public static ArrayList<ModuleEntry<?>> getSharedItems() {
        return sharedItems;
    }

    @Override
    public void onDestroyView() {
        // Detaches the refresh layout's children before the fragment's view is torn down.
        if (refreshLayout != null) {
            refreshLayout.removeAllViews();
        }

        // Cancels the section's request when the view goes away; a null, unstarted or already
        // cancelled call is left alone.
        if (pendingCall!= null && pendingCall.isExecuted() && !pendingCall.isCanceled()) {
            pendingCall.cancel();
        }

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a fragment without a list an empty one, so that onCreateView's lookup throws
        // IndexOutOfBoundsException, which it catches, rather than NullPointerException.
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("query", searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports the section to NavigationHelper each time the page becomes visible, but only
        // after onCreateView has set the section and while a context exists.
        if (isVisibleToUser && section != null && getContext() != null) {
            new NavigationHelper().onEntryLoaded(section, getContext());
        }
    }

    /**
     * Reads the cached notification list on the UI thread and counts the entries whose seen flag
     * is null or false. A failed read is logged and treated as an empty list, which hides the
     * badge.
     */
    public void loadNotificationBadge(){
        if(badge != null && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                Type type = new NotificationListTypeToken().getType();
                ArrayList<NotificationCenterModel> items = null;
                try {
                    items = (ArrayList<NotificationCenterModel>) new JsonDiskCache(getContext(), "notification_center", true)
                            .read("notification_center", type);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (items == null) {
                    items = new ArrayList<>();
                }

                    int total = 0;
                    for (NotificationCenterModel item : items) {
                        // A null flag counts as unseen; for flags true, null, false the total is
                        // 2.
                        total = item.isSeen() == null ? ++total : (item.isSeen() != null && !item.isSeen()) ? ++total : total;
                    }

                    if (total > 0) {
                        badge.setText(String.valueOf(total));
                        badge.show();
                    } else {
                        badge.hide();
                    }
            });
        }
    }

    /**
     * Any activity that is not a PrivateActivity is cast to PublicActivity, so the caller must
     * pass one of the two.
     */
    public static Runnable buildToolbarLayoutSetup(Activity activity, Config appConfig) {
        return () -> {
            AppBarLayout appBarLayout;
            Toolbar toolbar;
            Toolbar collapseToolbar;

            if (activity instanceof PrivateActivity) {
                PrivateActivity privateActivity = (PrivateActivity) activity;
                appBarLayout = privateActivity.getAppBarLayout();
                toolbar = privateActivity.getToolbar();
                collapseToolbar = privateActivity.getToolbarWrapper();
            } else {
                PublicActivity publicActivity = (PublicActivity) activity;
                appBarLayout = publicActivity.getAppBarLayout();
                toolbar = publicActivity.getToolbar();
                collapseToolbar = publicActivity.getToolbarWrapper();
            }

            appBarLayout.setExpanded(true);

            CollapsingToolbarLayout collapsingToolbarLayout = appBarLayout.findViewById(R.id.collapsing_toolbar_layout);

            // Only the private area has the dashboard's header carousel.
            if (activity instanceof PrivateActivity && collapsingToolbarLayout.getChildCount() == 2) {
                // The child-count check of 2 means the carousel is added once; after the two views
                // below are inserted the count is 4 and later runs skip this block.
                AutoScrollViewPager autoScrollViewPager = new AutoScrollViewPager(activity);
                LinearLayoutCompat indicators = new LinearLayoutCompat(activity);

                // One page per tab endpoint plus the dashboard page, repeated 1000 times so
                // scrolling never reaches an end. For example, 3 tabs give count 4 and pageCount
                // 4000, while a lone dashboard page stays at 1.
                int count = new EndpointsConfig(activity).getTabEndpoints().size() + 1;
                int pageCount = count > 1 ? count * 1000 : 1;

                DashboardPagerAdapter backgroundAdapter = new DashboardPagerAdapter((PrivateActivity) activity, appConfig,
                        pageCount,
                        autoScrollViewPager, indicators);

                autoScrollViewPager.setAdapter(backgroundAdapter);
                autoScrollViewPager.addOnPageChangeListener(backgroundAdapter);
                autoScrollViewPager.startAutoScroll(10000);
                autoScrollViewPager.setInterval(10000L);
                // Picks a start page whose remainder by count is 0, the dashboard page: count 4
                // starts at 1000, and count 3 starts at 999.
                autoScrollViewPager.setCurrentItem(count % 2 != 0 ? pageCount / count - 1 : pageCount / count, false);

                // The count is checked again after the post, so that a second queued run which
                // passed the outer check does not insert the views a second time.
                appBarLayout.post(() -> {
                    if (collapsingToolbarLayout.getChildCount() == 2) {
                        // The inner toolbar goes transparent over the carousel, while the pinned
                        // wrapper takes the theme's primary color.
                        toolbar.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        collapseToolbar.setBackgroundColor(ContextCompat.getColor(activity, AppUtils.resolveThemeColor(activity, R.attr.colorPrimary)));
                        ((CollapsingToolbarLayout.LayoutParams) collapseToolbar.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
                        collapsingToolbarLayout.addView(autoScrollViewPager, 0);
                        collapsingToolbarLayout.addView(indicators, 1);
                        indicators.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        indicators.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        indicators.setGravity(Gravity.CENTER_HORIZONTAL);
                        // Lifts the dots above the tab bar by the tab height divided by 1.25; a 50
                        // px tab height gives 40 px.
                        indicators.setPadding(0, 0, 0,
                                (int) (activity.getResources().getDimensionPixelOffset(R.dimen.tab_layout_height_default)
                                        /
                                        1.25f));

                        int originalPagerHeight = ((PrivateActivity) activity).getHeaderHeight();

                        autoScrollViewPager.getLayoutParams().height = originalPagerHeight;
                        // The collapsing layout is made tall enough for the header plus the tab
                        // bar below it.
                        collapsingToolbarLayout.getLayoutParams().height =
                                originalPagerHeight +
                                        activity.getResources().getDimensionPixelOffset(R.dimen.tab_layout_height_default);
                        ((CollapsingToolbarLayout.LayoutParams) indicators.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        ((CollapsingToolbarLayout.LayoutParams) autoScrollViewPager.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
                        ((CollapsingToolbarLayout.LayoutParams) autoScrollViewPager.getLayoutParams()).setParallaxMultiplier(0.3f);
                    }

                    Resources res = activity.getResources();

                    BlurBuilder builder = new BlurBuilder();

                    // The dashboard background resource is blurred, then cropped to the screen
                    // width (converted from dp to px) by the header height. This step runs even
                    // when this run inserted no views.
                    builder.setResId(appConfig.getBackgroundResource("RES_FOR_DASHBOARD"));

                    builder.setContext(activity);

                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(builder.build().blur(),
                            (int) AppUtils.dpToPx(activity.getResources(), activity.getResources().getConfiguration().screenWidthDp),
                            ((PrivateActivity) activity).getHeaderHeight());

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);

                    autoScrollViewPager.setBackground(bitmapDrawable);
                });
            }
        };
    }

    public void setItems(ArrayList<ModuleEntry<?>> items) {
        this.items = items;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the notification center; the action view's own click listener also routes here.
        if (item.getItemId() == R.id.action_notification_center) {
            getActivity().startActivity(new Intent(getContext(), NotificationCenterActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);

        // The application object must be a Config, or this cast fails.
        appConfig = ((Config) rootView.getContext().getApplicationContext());

        // Relies on the arguments set by newInstance; a missing key falls back to section 0.
        final int currentSectionNumber = getArguments().getInt("section_number", 0);

        final Context fragmentContext = getContext();

        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("query");
        }

        // An index outside the list returns the bare layout without binding, so the section stays
        // null.
        try {
            section = items.get(currentSectionNumber);
            sharedItems = items;
        } catch (IndexOutOfBoundsException e) {
            return rootView;
        }

        if (!isAdded()) {
            return rootView;
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);

        // The section, not this adapter, fills the view; the placeholder only satisfies the
        // RecyclerView.
        recyclerView.setAdapter(new PlaceholderAdapter());

        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = rootView.findViewById(R.id.swipe_to_refresh);

        // Colors and the refresh listener are set after layout, and the spinner is switched on at
        // once.
        refreshLayout.post(() -> {
            if (getContext() != null) {
                refreshLayout.setColorSchemeResources(AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary),
                        AppUtils.resolveThemeColor(getContext(), com.google.android.material.R.attr.colorAccent));
            }
            refreshLayout.setRefreshing(true);
            // Each pull rebinds the section, starts a new call with the old one passed in, and
            // reports the load to NavigationHelper 50 ms later with the context captured at
            // creation.
            refreshLayout.setOnRefreshListener(() -> {
                section.bindView(rootView);
                pendingCall = section.buildCall(rootView, appConfig, this, pendingCall);
                new Handler().postDelayed(() -> {
                    new NavigationHelper().onEntryLoaded(section, fragmentContext);
                }, 50);
            });
        });

        ((Activity) rootView.getContext()).runOnUiThread(() -> {
            section.bindView(rootView);
            pendingCall = section.buildCall(rootView, appConfig, this, pendingCall);
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A logged-out user triggers a session reset and restart, but the menu is still inflated
        // below.
        if (!SessionPrefs.isLoggedIn(getContext())) {
            new SessionNavigator().resetAndRestart(getContext().getApplicationContext(), true);
        }

        inflater.inflate(R.menu.menu_private, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);

        MenuItem notificationCenterItem = menu.findItem(R.id.action_notification_center);

        View actionView = notificationCenterItem.getActionView();
        // The badge is attached to the action view, which is why this item needs its own click
        // listener further down.
        badge = new BadgeView(getContext(), actionView);
        loadNotificationBadge();

        // Menu items with a custom action view do not reach onOptionsItemSelected by themselves,
        // so the click is forwarded by hand.
        actionView.setOnClickListener(v -> onOptionsItemSelected(notificationCenterItem));

        notificationCenterItem.setVisible(true);
    }
}
