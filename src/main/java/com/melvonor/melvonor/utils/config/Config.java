/*
 * Application class that starts crash reporting, clears a stored language preference and creates
 * notification channels at launch, then serves as the app-wide hub for navigation. Activities
 * report themselves through onActivityChanged, which records the current activity and restarts the
 * session flow when a PrivateActivity appears without a login. getEndpointsForItem updates the app
 * bar, sets the title, records Countly views for some items and returns that drawer item's module
 * list from the other config classes. The class also supplies fixed intervals, cache size,
 * background drawables and theme choices, and passes onboarding calls to the Kotlin helpers.
 */
package com.melvonor.melvonor.utils.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage;
import com.melvonor.melvonor.utils.OnBoardingNavigator;
import com.melvonor.melvonor.utils.OnBoardingNavigatorKt;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.melvonor.utils.helpers.SessionNavigator;
import com.melvonor.melvonor.utils.notification.NotificationHelper;
import com.melvonor.appschov2.escrennes.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;
import ly.count.android.sdk.Countly;

public class Config extends Application implements OnBoardingNavigator {
    /**
     * Last activity passed to onActivityChanged; it is null until the first call and is never
     * cleared in this class.
     */
    private Activity currentActivity;

    public void onActivityChanged(Activity activity) {
        currentActivity = activity;

        // The activity is recorded as current first. A private screen reached without a login then
        // triggers a session reset and restart.
        if (activity instanceof PrivateActivity && !SessionPrefs.isLoggedIn(this.getApplicationContext())) {
            new SessionNavigator().resetAndRestart(this.getApplicationContext(), true);
        }
    }

    public void resetAppState(Context context) {
        EndpointFragmentFactory.applyDialogTheme(context);
    }

    public Integer getMaxCacheSize() {
        // 10 MiB: 10 × 1024 × 1024 = 10,485,760 bytes.
        return 10 * 1024 * 1024;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Long getRefreshInterval() {
        // Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900,000.
        return 15 * 60 * 1000L;
    }

    public Long getSyncInterval() {
        // The same 900,000 ms as the refresh interval.
        return 15 * 60 * 1000L;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up right after super.onCreate, so it is active for the rest of
        // startup.
        Fabric.Builder crashlyticsKit = new Fabric.Builder(this)
                .kits(new Crashlytics());

        Fabric.with(crashlyticsKit.build());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Any saved language preference is deleted on every launch; apply writes the change
        // asynchronously.
        if (prefs.contains("language")) {
            prefs.edit().remove("language").apply();
        }

        // Lets AppCompat inflate vector drawables referenced from resources on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Create app notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, so older versions skip this. Each
            // call passes the same localized action string twice.
            NotificationHelper notificationHelper = new NotificationHelper(this);
            notificationHelper.createChannel(getString(R.string.action_messaging), getString(R.string.action_messaging));
            notificationHelper.createChannel(getString(R.string.action_planning), getString(R.string.action_planning));
        }
    }

    public void syncAppState(Context context) {
        EndpointFragmentFactory.applyPreferencesTheme(context);
    }

    public ArrayList<ModuleEntry<?>> getEndpointsForItem(int itemId, Activity activity) throws IllegalAccessException {
        // The app bar is reset before the title and endpoints change, for every item, including an
        // unknown one that ends in the exception below.
        AppBarHelper.updateAppBar(activity, itemId);

        if (itemId == R.id.nav_dashboard) {
            activity.setTitle(R.string.action_dashboard);
            Countly.sharedInstance().recordView(activity.getString(R.string.countly_dashboard));
            // Dashboard toolbar setup is delayed by config_longAnimTime, the same delay
            // AppBarHelper uses to expand the bar.
            new Handler().postDelayed(DashboardFragment.buildToolbarLayoutSetup(activity, this), getResources().getInteger(android.R.integer.config_longAnimTime));
            return EndpointsConfig.getCategoryEndpoints();
        } else if (itemId == R.id.nav_home) {
            activity.setTitle(R.string.action_about);
            return AboutConfig.getEndpoints();
        } else if (itemId == R.id.nav_facebook) {
            activity.setTitle(R.string.action_facebook);
            return SocialConfig.getFacebookEndpoints();
        } else if (itemId == R.id.nav_twitter) {
            activity.setTitle(R.string.action_twitter);
            return SocialConfig.getTwitterEndpoints();
        } else if (itemId == R.id.nav_youtube) {
            activity.setTitle(R.string.action_youtube);
            return SocialConfig.getYoutubeEndpoints();
        } else if (itemId == R.id.nav_contact) {
            // The contact view is recorded under the user name only when a login exists and the
            // config provider reports enabled; otherwise the public name is used. The map item
            // below follows the same rule.
            if (SessionPrefs.isLoggedIn(getApplicationContext()) && new DefaultAppConfigProvider().isEnabled(getApplicationContext())) {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_contact_user));
            } else {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_contact_public));
            }
            activity.setTitle(R.string.action_contact);
            return ContactConfig.getEndpoints();
        } else if (itemId == R.id.nav_campus) {
            activity.setTitle(R.string.action_campus);
            return CampusConfig.getDefaultEndpoints();
        } else if (itemId == R.id.nav_plan) {
            activity.setTitle(R.string.action_plan);
            if (SessionPrefs.isLoggedIn(getApplicationContext()) && new DefaultAppConfigProvider().isEnabled(getApplicationContext())) {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_map_user));
            } else {
                Countly.sharedInstance().recordView(activity.getString(R.string.countly_map_public));
            }
            return MapConfig.getMapEndpoints();
        } else if (itemId == R.id.nav_messaging) {
            activity.setTitle(R.string.action_messaging);
            return MessagingConfig.getMessagingEndpoints();
        } else if (itemId == R.id.nav_planning) {
            // Planning returns PlanningConfig's single PlanningEndpoint, not the header-plus-item
            // list from EndpointsConfig.getPlanningEndpoints.
            activity.setTitle(R.string.action_planning);
            Countly.sharedInstance().recordView(activity.getString(R.string.countly_planning));
            return PlanningConfig.getPlanningEndpoints();
        } else {
            // An unknown item id throws IllegalAccessException, a checked exception that callers
            // must catch or declare.
            throw new IllegalAccessException("ItemId not correct");
        }
    }



    public void updateLoginState(Context context) {
        // The login screen gets the app theme; every other context gets the no-action-bar theme.
        if (context instanceof LoginActivity) {
            EndpointFragmentFactory.applyAppTheme(context);
        } else {
            EndpointFragmentFactory.applyNoActionBarTheme(context);
        }
    }

    public int getBackgroundResource(String key) {
        // Only the exact key RES_FOR_DASHBOARD selects the dashboard background. Any other key,
        // null included, gets the campus image.
        if ("RES_FOR_DASHBOARD".equals(key)) {
            return R.drawable.dashboard_bg;
        } else {
            return R.drawable.campus;
        }
    }

    public void onNavigationViewReady(NavigationView navigationView) {

    }

    public int getPlanningAppBarImage() {
        return R.drawable.planning_detail_app_bar;
    }

    @Override
    public ArrayList<OnBoardingPage> getPages() {
        return OnBoardingNavigatorKt.getPages(this);
    }

    @Override
    public void attachNavigation(NavigationView navigationView) {
        OnBoardingNavigatorKt.attachNavigation(this, navigationView);
    }

    @Override
    public int getPageLimit() {
        return OnBoardingNavigatorKt.getPageLimit(this);
    }

    /**
     * Ignores the key and returns this same instance.
     */
    public Config withKey(String key) {
        return this;
    }
}
