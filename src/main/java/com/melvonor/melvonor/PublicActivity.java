/*
 * Public main screen with a navigation drawer, a TabLayout and a ViewPager whose pages come from a
 * SectionPagerAdapter built from Config endpoints for the chosen navigation item. Choosing an item
 * stores selectedNavId, raises pendingTabSetup, fades tabs and pager out and builds a new adapter.
 * tabSetupTask runs later, once the drawer closes or directly on wide screens; it attaches the
 * adapter, configures the tabs, fades them back in and clears the flag. Back presses return to
 * home before leaving, and the chosen item and pager state survive recreation.
 */
package com.melvonor.melvonor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.utils.DrawerToggle;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.melvonor.utils.helpers.JobScheduleRegistrar;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.appschov2.escrennes.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

public class PublicActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private transient Toolbar toolbar;
    /**
     * Its content insets are zeroed in onCreate so its children start at the edges.
     */
    private transient Toolbar toolbarWrapper;

    private transient AppBarLayout appBar;

    private transient DrawerLayout drawerLayout;
    private transient TabLayout tabLayout;
    private transient ViewPager viewPager;

    /**
     * -1 means no item has been chosen yet, and in that case onSaveInstanceState stores nav_home.
     */
    private transient int selectedNavId = -1; // keep track if active view needs to be changed after nav item click

    /**
     * Passed into each new SectionPagerAdapter and reset to null at the end of every tabSetupTask
     * run.
     */
    private transient Object savedState;

    private transient Config config;


    /**
     * At 720dp width or more there is no DrawerToggle, so tab setup runs directly; below that the
     * drawer is closed and the toggle's close callback runs the setup. For example, at 600dp the
     * drawer closes.
     */
    private Runnable createDrawerCloser(boolean checked) {
        return () -> {
            if (!(getResources().getConfiguration().screenWidthDp < 720)) {
                tabSetupTask().run();
            } else {
                drawerLayout.closeDrawer(GravityCompat.START,checked);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back handling order: close an open drawer, then return to home if another item is shown,
        // and only then leave.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (selectedNavId != R.id.nav_home) {
            Crashlytics.log("nav_home");
            // Raised so the delayed tabSetupTask rebuilds the tabs instead of doing nothing.
            pendingTabSetup = true;

            appBar.setExpanded(true);
            appBar.postOnAnimation(() -> {
                        tabLayout.animate()
                                .alpha(0f)
                                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                                .start();

                        viewPager.animate()
                                .alpha(0f)
                                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                                .start();

                        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                        // Selecting home through performIdentifierAction goes through
                        // onNavigationItemSelected, which builds the home adapter and raises
                        // pendingTabSetup again.
                        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
                        navigationView.setCheckedItem(R.id.nav_home);
                    }
            );

            // Delayed by the long animation time so the short fade-out finishes before the new
            // tabs appear.
            appBar.postOnAnimationDelayed(tabSetupTask(), getResources().getInteger(android.R.integer.config_longAnimTime));

        } else {
            Crashlytics.log("onBackPressed");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Config) getApplicationContext()).updateLoginState(this);

        setContentView(R.layout.activity_public);
        this.config = getConfig();

        appBar = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setMapContainer(findViewById(R.id.pellatro_view));

        toolbarWrapper = findViewById(R.id.toolbar_wrapper);
        toolbarWrapper.setContentInsetsAbsolute(0, 0);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Only narrow screens get a drawer toggle, and its close callback runs tabSetupTask after
        // the drawer closes.
        if (getResources().getConfiguration().screenWidthDp < 720) {
            DrawerToggle drawerToggle = new DrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerToggle.setCloseCallback(tabSetupTask());
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        viewPager = findViewById(com.google.android.material.R.id.container);
        setPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        navigationView = findViewById(R.id.nav_view);

        // Config is given the navigation view before the item listener is set and before any item
        // is selected.
        config.attachNavigation(navigationView);

        FloatingActionButton fab = findViewById(R.id.fab_main);
        CardView textFabCard = findViewById(R.id.cardview_text_fab);
        AppCompatTextView textFab = findViewById(R.id.text_fab);

        // Scheduled jobs are cancelled on every creation of this screen.
        new JobScheduleRegistrar().unscheduleJobs(config, this);

        navigationView.setNavigationItemSelectedListener(this);

        viewPager.removeOnAdapterChangeListener((viewPager, oldAdapter, newAdapter) ->
                viewPager.setAdapter(newAdapter));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages whose fragment is null wait for the short animation time before being
                // notified; other pages are notified with no delay.
                int fragmentDelay = pagerAdapter.getFragment(viewPager.getCurrentItem()) == null
                        ? getResources().getInteger(android.R.integer.config_shortAnimTime)
                        : 0;
                if (pagerAdapter != null) {
                    viewPager.postOnAnimationDelayed(() -> pagerAdapter
                                    .onPageSelected(viewPager.getCurrentItem()), fragmentDelay);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        Crashlytics.log("nav_home");

        // Startup path: restore the saved item, else open the item named by extra_pos, else select
        // home.
        if (savedInstanceState != null) {
            navigationView.getMenu().findItem(savedInstanceState.getInt("state_navigation_view")).setChecked(true);
            navigationView.getMenu().performIdentifierAction(savedInstanceState.getInt("state_navigation_view") , 0);
            navigationView.post(() -> navigationView.setCheckedItem(savedInstanceState.getInt("state_navigation_view")));
            try {
                // After restoring the item, every SectionFragment gets its sections again and the
                // adapter is set; a null adapter or a failure to read endpoints falls back to
                // home.
                for (int position = 0; position < pagerAdapter.getCount(); position++) {
                    if (pagerAdapter.getItem(position) instanceof SectionFragment) {
                        ((SectionFragment) pagerAdapter.getItem(position))
                                .setSections(config.getEndpointsForItem(
                                        savedInstanceState.getInt(
                                                "state_navigation_view", R.id.nav_home),
                                        this));
                    }

                    viewPager.setAdapter(pagerAdapter);
                }
            } catch (IllegalAccessException | NullPointerException e) {
                navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
                navigationView.post(() -> navigationView.setCheckedItem(R.id.nav_home));
                e.printStackTrace();
            }
        } else if (getIntent().hasExtra("extra_pos")) {
            EndpointFragmentFactory endpointFragmentFactory = new EndpointFragmentFactory();
            endpointFragmentFactory.onNavigationChanged(getIntent().getIntExtra("extra_pos", R.id.nav_home), navigationView);
        } else {
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
            navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
            navigationView.post(() -> navigationView.setCheckedItem(R.id.nav_home));
        }

        // Posted so it runs after layout and after the selection above has built the adapter.
        navigationView.post(tabSetupTask());

        String title = (String) toolbar.getTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String text = "nav_" + item.getTitle();
        Crashlytics.log(text);

        NavigationHelper navHelper = new NavigationHelper();

        navHelper.handleMenuItem(this, item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Pager state is restored before the superclass restores the rest.
        viewPager.onRestoreInstanceState(savedInstanceState.getParcelable("state_view_pager"));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves nav_home when no item was chosen, so a restore always has an item to select.
        outState.putInt("state_navigation_view", selectedNavId == -1 ? R.id.nav_home : selectedNavId);
        outState.putParcelable("state_view_pager", viewPager.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns a new task on each call; when pendingTabSetup is false it only clears savedState.
     */
    public Runnable tabSetupTask() {
        return () -> {
            if (pendingTabSetup) {
                try {
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    // More than three tabs scroll and three or fewer fill the width; for example,
                    // four endpoints give scrollable tabs.
                    tabLayout.setTabMode(viewPager.getAdapter() != null
                            && viewPager.getAdapter().getCount() > 3
                            ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
                    // Extra-large screens center the tabs; all other screen sizes stretch them to
                    // fill.
                    tabLayout.setTabGravity((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                            Configuration.SCREENLAYOUT_SIZE_XLARGE ? TabLayout.GRAVITY_CENTER : TabLayout.GRAVITY_FILL);

                    new EndpointFragmentFactory().onFragmentSelected(
                            pagerAdapter.getFragment(viewPager.getCurrentItem()), 0);
                    NavigationHelper navHelper = new NavigationHelper();
                    navHelper.applyTabIcons(tabLayout, this);

                    // Cleared only after setup succeeds, so a NullPointerException earlier leaves
                    // it true and a later run tries again.
                    pendingTabSetup = false;

                    viewPager.animate()
                            .alpha(1f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .start();

                    tabLayout.animate()
                            .alpha(1f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .start();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            savedState = null;
        };
    }

    public AppBarLayout getAppBarLayout() {
        return appBar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Toolbar getToolbarWrapper() {
        return toolbarWrapper;
    }

    /**
     * The returned flag tells NavigationView whether to show the item as selected: it is true only
     * for a newly chosen item other than settings, and false when settings is chosen or the
     * current item is chosen again.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        pendingTabSetup = false;

        // Posted, so the drawer closer runs after this method has set pendingTabSetup and built
        // the adapter.
        drawerLayout.post(createDrawerCloser(true));

        if (item.getItemId() == R.id.nav_setting) {
            Crashlytics.log("nav_setting");

            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (selectedNavId != item.getItemId()) {
            selectedNavId = item.getItemId();
            pendingTabSetup = true;

            // When NavigationHelper reports the item already active, the fade and rebuild are
            // skipped, but selectedNavId and pendingTabSetup are still updated.
            if (!new NavigationHelper().isActive(this, selectedNavId)) {
                String text = "nav_" + item.getTitle();
                Crashlytics.log(text);

                tabLayout.animate()
                        .alpha(0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .start();

                viewPager.animate()
                        .alpha(0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .start();

                try {
                    ArrayList<ModuleEntry<?>> moduleEntries = config.getEndpointsForItem(selectedNavId, this);
                    pagerAdapter = new SectionPagerAdapter(
                            this,
                            getSupportFragmentManager(),
                            moduleEntries,
                            savedState);

                    // The analytics view name comes from the first endpoint of the new item and is
                    // recorded only when it is non-null.
                    String screenName = moduleEntries.get(0).getAnalyticsName(this);

                    if (screenName != null) {
                        Countly.sharedInstance().recordView(screenName);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return pendingTabSetup;
    }
}
