/*
 * Hosts a navigation drawer whose items each swap the set of tabbed pages shown in a ViewPager.
 * onNavigationItemSelected builds a new SectionPagerAdapter into the shared pagerAdapter field,
 * raises pendingTabSetup and fades the pager and tabs out. tabSetupTask later attaches that
 * adapter, configures the TabLayout and fades both back in. It runs from the drawer close callback
 * on screens narrower than 720dp and directly on wider ones. onCreate picks the first item from
 * saved state, intent extras or the dashboard default, onSaveInstanceState stores the current item
 * id and pager state, and back navigation returns to the dashboard before leaving.
 */
package com.melvonor.melvonor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.utils.DrawerToggle;
import com.melvonor.melvonor.utils.ExtraNavigationHandler;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultDialogCallbacks;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.melvonor.utils.helpers.JobScheduleRegistrar;
import com.melvonor.melvonor.utils.helpers.LogoutDialogPresenter;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.appschov2.escrennes.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

import retrofit2.Call;

public class PrivateActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private transient Config mConfig;
    /**
     * -1 means no drawer item has been selected yet; onSaveInstanceState saves the dashboard id in
     * its place.
     */
    private transient int mCurrentNavigationId = -1;
    /**
     * The item last checked by onNavigationItemSelected; it is unchecked when another item takes
     * over.
     */
    private transient MenuItem mCurrentMenuItem;
    /**
     * Data handed to the next SectionPagerAdapter that onNavigationItemSelected builds; every
     * tabSetupTask run clears it.
     */
    private transient Object mPendingData;
    /**
     * The call returned by DefaultEndpointProvider.bindNavigation, cancelled in onDestroy if it is
     * still running.
     */
    private transient Call mCall;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private transient ViewPager mViewPager;
    private transient AppBarLayout mAppBarLayout;
    private transient Toolbar mToolbar;
    private transient Toolbar mWrapperToolbar;
    private transient TabLayout mTabLayout;
    private transient DrawerLayout mDrawer;

    /**
     * Below 720dp the drawer is closed, animated when toggle is true, and the DrawerToggle close
     * callback set in onCreate then runs tabSetupTask. At 720dp or wider no toggle is registered,
     * so tabSetupTask runs here directly. For example, 600dp closes the drawer and 800dp sets up
     * the tabs.
     */
    private Runnable createDrawerToggleTask(final boolean toggle) {
        return () -> {
            Configuration configuration = getResources().getConfiguration();
            int screenWidthDp = configuration.screenWidthDp; //The current width of the available screen space, in dp units, corresponding to screen width resource qualifier.
            if (screenWidthDp < 720) {
                mDrawer.closeDrawer(Gravity.START, toggle);
            } else {
                tabSetupTask().run();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Select the drawer item returned by the started activity
        if (requestCode == 1 && data != null) {
            // Only request code 1 with a result intent is handled. The returned "extra" item id,
            // defaulting to the dashboard, is checked and its action performed through the menu's
            // selection callback, and then tab setup runs.
            int extra = data.getIntExtra("extra", R.id.nav_dashboard);
            Menu menu = getNavigationMenu();
            MenuItem menuItem = menu.findItem(extra);
            menuItem.setChecked(true);
            menu.performIdentifierAction(extra, 0);
            runOnUiThread(tabSetupTask());

        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else {
            // Away from the dashboard, back returns there instead of leaving. pendingTabSetup is
            // raised and the app bar expanded. On the next animation frame the tabs and pager fade
            // out and the dashboard item is selected. tabSetupTask is posted after the long
            // animation time so the fade can finish first.
            if (mCurrentNavigationId != R.id.nav_dashboard) {
                Crashlytics.log("nav_dashboard");
                pendingTabSetup = true;

                mAppBarLayout.setExpanded(true);
                mAppBarLayout.postOnAnimation(() -> {
                    mTabLayout.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                    mViewPager.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();

                    //Change Drawer highlighted element
                    getNavigationMenu().findItem(R.id.nav_dashboard).setChecked(true);
                    getNavigationMenu().performIdentifierAction(R.id.nav_dashboard, 0);
                    navigationView.setCheckedItem(R.id.nav_dashboard);
                });
                mAppBarLayout.postOnAnimationDelayed(tabSetupTask(),
                        getResources().getInteger(android.R.integer.config_longAnimTime));
            } else {
                Crashlytics.log("onBackPressed");
                // On the dashboard, back falls through to the default behaviour.
                super.onBackPressed();
            }
        }
    }

    /**
     * Sets up the activity and finds views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ((Config) this.getApplicationContext()).updateLoginState(this);

        // The rest of setup runs only when canShowIn returns true; otherwise no layout is inflated
        // and the view fields stay null.
        if (new DefaultDialogCallbacks().canShowIn(getSupportFragmentManager(), getApplicationContext())) {

            setContentView(R.layout.activity_private);

            mConfig = getConfig();

            mAppBarLayout = findViewById(R.id.app_bar);

            mToolbar = findViewById(R.id.toolbar);

            setSupportActionBar(mToolbar);

            mWrapperToolbar = findViewById(R.id.toolbar_wrapper);

            mWrapperToolbar.setContentInsetsAbsolute(0, 0);

            mDrawer = findViewById(R.id.drawer_layout_private);

            Configuration configuration = getResources().getConfiguration();
            int screenWidthDp = configuration.screenWidthDp;
            // Below 720dp a DrawerToggle is attached whose close callback runs tabSetupTask,
            // matching the narrow-screen path in createDrawerToggleTask; wider layouts get no
            // toggle.
            if (screenWidthDp < 720) {
                DrawerToggle drawerToggle = new DrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawerToggle.setCloseCallback(tabSetupTask());
                mDrawer.addDrawerListener(drawerToggle);
                drawerToggle.syncState();
            }


            mViewPager = findViewById(R.id.container);
            setPager(mViewPager);

            FrameLayout mapView = findViewById(R.id.pellatro_view);
            setMapContainer(mapView);
            mTabLayout = findViewById(R.id.tabs);
            FloatingActionButton mainFab = findViewById(R.id.fab_main);
            CardView cardViewFab = findViewById(R.id.cardview_text_fab);
            AppCompatTextView textFab = findViewById(R.id.text_fab);
            AppCompatButton mainToolbarButton = findViewById(R.id.button_toolbar);
            navigationView = findViewById(R.id.nav_view_private);
            mConfig.onNavigationViewReady(navigationView);
            //Update and build endpoints navigation models
            mCall = new DefaultEndpointProvider().bindNavigation(mCall, navigationView, mConfig, this);
            new JobScheduleRegistrar().scheduleJobs(mConfig, this);

            navigationView.setNavigationItemSelectedListener(this);

            mViewPager.removeOnAdapterChangeListener((viewPager, oldAdapter, newAdapter) -> viewPager.setAdapter(newAdapter));

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    if (pagerAdapter != null) {

                        // If the current page's fragment does not exist yet, both callbacks wait
                        // the short animation time (200 ms on the platform default); an existing
                        // fragment is notified at once with a delay of 0.
                        int delay = pagerAdapter.getFragment(mViewPager.getCurrentItem()) == null ?
                                getResources().getInteger(android.R.integer.config_shortAnimTime) : 0;

                        mViewPager.postOnAnimationDelayed(() -> {
                            pagerAdapter.onPageSelected(mViewPager.getCurrentItem());
                            new EndpointFragmentFactory().onFragmentSelected(pagerAdapter.getFragment(mViewPager.getCurrentItem()), position);
                        }, delay);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });

            Crashlytics.log("nav_dashboard");
            // Saved state takes priority over the "extra_pos" and "extra" intent extras, and every
            // path falls back to the dashboard.
            if (savedInstanceState != null) {
                navigationView.getMenu().findItem(savedInstanceState.getInt("state_navigation_view", R.id.nav_dashboard)).setChecked(true);
                navigationView.getMenu().performIdentifierAction(savedInstanceState.getInt("state_navigation_view", R.id.nav_dashboard), 0);
                // just set navigation menu item checked again to get backpressed working with recreated activity
                navigationView.post(() -> navigationView.setCheckedItem(savedInstanceState.getInt("state_navigation_view")));
                // Each page is reconfigured from the saved bundle. A null pagerAdapter or an
                // IllegalAccessException drops into the catch, which selects the dashboard
                // instead.
                try {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        new DefaultEndpointProvider().applyConfigToFragment(pagerAdapter, mConfig, "state_navigation_view", i, savedInstanceState, this);
                        mViewPager.setAdapter(pagerAdapter);
                    }
                } catch (IllegalAccessException | NullPointerException e) {
                    e.printStackTrace();
                    navigationView.getMenu().findItem(R.id.nav_dashboard).setChecked(true);
                    navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
                    navigationView.post(() -> navigationView.setCheckedItem(R.id.nav_dashboard));
                }
            } else if (getIntent().hasExtra("extra_pos")) {
                new EndpointFragmentFactory().onNavigationChanged(getIntent().getIntExtra("extra_pos", R.id.nav_dashboard), navigationView);
            } else if (getIntent().hasExtra("extra")) {
                Bundle extra = getIntent().getBundleExtra("extra");
                // A null bundle, which getBundleExtra also returns when the extra is not a Bundle,
                // falls back to the dashboard.
                if (extra != null) {
                    ExtraNavigationHandler.selectDashboard(this, extra, navigationView);
                } else {
                    navigationView.getMenu().findItem(R.id.nav_dashboard).setChecked(true);
                    navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
                    navigationView.post(() -> navigationView.setCheckedItem(R.id.nav_dashboard));
                }
            } else {
                navigationView.getMenu().findItem(R.id.nav_dashboard).setChecked(true);
                navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
                navigationView.post(() -> navigationView.setCheckedItem(R.id.nav_dashboard));
            }
            // Posted so tab setup runs after the item selections above have built the pending
            // adapter.
            navigationView.post(tabSetupTask());
        }
    }

    /**
     * Disposes any webservice call when session is closed/destroyed.
     */
    @Override
    public void onDestroy() {
        // A call is cancelled only if it has started and was not already cancelled.
        if (mCall != null && mCall.isExecuted() && !mCall.isCanceled()) {
            mCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The pager is null when onCreate skipped setup, so its state is restored only if it
        // exists.
        if (mViewPager != null) {
            mViewPager.onRestoreInstanceState(savedInstanceState.getParcelable("state_view_pager"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        // just save the item id to get backpressed working after recreating activity
        saveInstanceState.putInt("state_navigation_view", mCurrentNavigationId == -1 ? R.id.nav_dashboard : mCurrentNavigationId);
        // save view pager state
        if (mViewPager != null) {
            saveInstanceState.putParcelable("state_view_pager", mViewPager.onSaveInstanceState());
        }
        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * Attaches the pending adapter to the pager and sets up the tabs.
     *
     * @return A runnable which apply TabLayout elements
     */
    public Runnable tabSetupTask() {
        // Does nothing but clear mPendingData unless pendingTabSetup is set. More than three pages
        // use scrollable tabs, so 4 pages scroll while 3 stay fixed. Extra-large screens centre
        // the tabs and all others fill the bar. A NullPointerException anywhere in setup is
        // printed; the flag is still cleared and the pager and tabs still fade back in.
        return () -> {
            if (pendingTabSetup) {
                try {


                    mViewPager.setAdapter(pagerAdapter);

                    mTabLayout.setupWithViewPager(mViewPager);
                    // Set TabLayout to scroll or fill depending on number of Fragments
                    mTabLayout.setTabMode(mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
                    Configuration configuration = getApplicationContext().getResources().getConfiguration();
                    int screenLayoutSize = configuration.screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_MASK;
                    switch (screenLayoutSize) {
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                            break;
                        default:
                            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                            break;
                    }

                    // Load fragment
                    new EndpointFragmentFactory().onFragmentSelected(pagerAdapter.getFragment(mViewPager.getCurrentItem()), 0);
                    // Tab icons are applied after setupWithViewPager has created the tabs, and
                    // after the current page's fragment is announced with position 0.
                    new NavigationHelper().applyTabIcons(mTabLayout, this);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                pendingTabSetup = false;
                mViewPager.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                mTabLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
            }
            // Cleared on every run, including runs with nothing pending; the adapter built by
            // onNavigationItemSelected already holds the data.
            mPendingData = null;
        };
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    public Menu getNavigationMenu() {
        return navigationView.getMenu();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public Toolbar getToolbarWrapper() {
        return mWrapperToolbar;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Reads header view 0, which must exist; before layout its height is 0.
     */
    public int getHeaderHeight() {
        // The header's height is already in pixels, the unit its callers size views with.
        return navigationView.getHeaderView(0).getHeight();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // pendingTabSetup starts false and becomes true only when a new adapter is built below.
        // The return value tells NavigationView whether to show the item as selected, so settings,
        // logout and already-active items are not highlighted.
        pendingTabSetup = false;

        // Posted so that the drawer close, or tab setup on wide screens, runs after this method
        // has set pendingTabSetup.
        mDrawer.post(createDrawerToggleTask(true));
        if (item.getItemId() == R.id.nav_setting) {
            Crashlytics.log("nav_setting");
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (item.getItemId() == R.id.nav_logout) {
            Crashlytics.log("nav_logout");
            new LogoutDialogPresenter().showLogoutDialog(this, this);
            Countly.sharedInstance().recordEvent(getApplicationContext().getString(R.string.countly_disconnection));
        } else {
            // An item that NavigationHelper reports as visible only updates the current id.
            // Otherwise a different item replaces the previously checked one and, unless it is
            // already active, its endpoints are loaded.
            if (new NavigationHelper().isVisible(this, item.getItemId())) {
                mCurrentNavigationId = item.getItemId();
            } else if (mCurrentNavigationId != item.getItemId()) {
                item.setChecked(true);
                if (mCurrentMenuItem != null) {
                    mCurrentMenuItem.setChecked(false);
                }
                mCurrentMenuItem = item;
                Crashlytics.log("nav_" + item.getTitle());
                mCurrentNavigationId = item.getItemId();

                if (!new NavigationHelper().isActive(this, mCurrentNavigationId)) {
                    try {
                        pendingTabSetup = true;

                        ArrayList<ModuleEntry<?>> endpoints = mConfig.getEndpointsForItem(mCurrentNavigationId, this);

                        // The adapter is built here but attached later by tabSetupTask,
                        // after the fade-out.
                        pagerAdapter = new SectionPagerAdapter(this, getSupportFragmentManager(), endpoints, mPendingData);

                        // The first endpoint supplies the analytics view name, so the list must
                        // hold at least one entry; a null name records nothing.
                        String analyticsTitle = endpoints.get(0).getAnalyticsName(this);
                        if (analyticsTitle != null) {
                            Countly.sharedInstance().recordView(analyticsTitle);
                        }
                        // This fade-out pairs with the fade-in at the end of tabSetupTask.
                        mViewPager.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                        mTabLayout.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return pendingTabSetup;
    }

    /**
     * Set this before an item is selected so the data reaches that item's adapter; the next
     * tabSetupTask run clears it.
     */
    public void setPendingData(Object data) {
        mPendingData = data;
    }

}
