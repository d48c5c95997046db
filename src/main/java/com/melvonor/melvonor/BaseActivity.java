/*
 * Abstract base for the app's screens that wires analytics, tracks the current activity in the
 * application's Config and checks for app updates. On creation it starts Countly with a device id
 * and, only when DefaultDialogCallbacks reports availability, builds a connectivity receiver. That
 * receiver runs checkForUpdates whenever the network is back. checkForUpdates fetches version
 * info, measures how long ago the release was published and stores a state in VersionPreferences,
 * showing a notification or opening DialogActivity. The receiver is registered in onResume and
 * unregistered in onPause, and onStart and onStop are forwarded to Countly.
 */
package com.melvonor.melvonor;

import com.melvonor.melvonor.utils.config.ServerSetting;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.utils.DeviceIdProvider;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultDialogCallbacks;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.melvonor.utils.notification.NotificationHelper;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.melvonor.versioning.VersionInfo;
import com.melvonor.melvonor.versioning.VersionInterface;
import com.melvonor.melvonor.versioning.VersionPreferences;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.navigation.NavigationView;

import io.pellatro.mapwizeui.b0;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.OpenUDIDAdapter;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base activity shared by the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements b0, com.mapbox.android.core.permissions.PermissionsListener {

    /**
     * Built in onCreate only when DefaultDialogCallbacks.isAvailable is true; while it stays null,
     * onResume and onPause skip registration and this class never runs an update check.
     */
    private transient BroadcastReceiver connectivityReceiver;
    private transient IntentFilter connectivityFilter;

    /**
     * Set through setMapFragment; it receives permission results for request code 99 when no
     * mapboxMap is set.
     */
    private transient Fragment mapFragment;

    /**
     * Public so subclasses can read and replace it; PublicActivity builds a new adapter on each
     * navigation change.
     */
    public transient SectionPagerAdapter pagerAdapter;
    public transient NavigationView navigationView;
    /**
     * Read by PublicActivity's tab setup task, which rebuilds tabs only while this is true.
     */
    public transient boolean pendingTabSetup;

    /**
     * The application object cast to Config in onCreate; getConfig returns a fresh Config while
     * this is still null.
     */
    private transient Config appConfig;
    /**
     * Used only when mapboxMap is non-null, which decides how permission results are routed.
     */
    private transient com.mapbox.android.core.permissions.PermissionsManager permissionDelegate;
    private transient com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap;

    /**
     * The equality check matters because the next activity's onResume normally runs before this
     * one's onDestroy, so an unconditional clear would wipe the newer activity.
     */
    private void clearCurrentActivity() {
        if (equals(appConfig.getCurrentActivity())) {
            appConfig.onActivityChanged(null);
        }
    }

    private void checkForUpdates() {
        Calendar now = Calendar.getInstance();
        Calendar.getInstance().setTimeInMillis(VersionPreferences.getLastCallTime(this));
        // The last call time is stored before the request is sent, so it changes even when the
        // request fails.
        VersionPreferences.setLastCallTime(this, now.getTimeInMillis());

        // The interceptor forces a network fetch that bypasses any HTTP cache and tags the request
        // with the device id as a correlation header; the base URL is passed through
        // ServerSetting.apply first.
        new Retrofit.Builder().client(new OkHttpClient.Builder().addInterceptor(chain -> {
            return chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).header("X-Correlation-ID", new DeviceIdProvider(getBaseContext()).getDeviceId()).build());
        }).build()).baseUrl(ServerSetting.apply("https://metadata.example/versions/" + "sampleschool" + "/android/" + "production/")).addConverterFactory(GsonConverterFactory.create()).build().create(VersionInterface.class).getVersion().enqueue(new Callback<VersionInfo>() {
            @Override
            public void onResponse(Call<VersionInfo> call, Response<VersionInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A version code that does not parse leaves 0, which falls into the
                    // at-or-below-6553 branch and records STATE_NOTHING.
                    int versionCode = 0;
                    try {
                        versionCode = Integer.valueOf(response.body().getResponse().getVersionCode()).intValue();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The published field must match this pattern including a zone offset; if
                    // parsing fails, published stays at the current time, so age is near zero or
                    // negative and lands in the no-action band.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
                    Calendar published = Calendar.getInstance();
                    try {
                        published.setTime(simpleDateFormat.parse(response.body().getResponse().getPublished()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Age of the release in milliseconds; for example, a release published 10
                    // hours before now gives 36,000,000 ms, which is the notification band.
                    long age = TimeUnit.MILLISECONDS.toMillis(now.getTimeInMillis() - published.getTimeInMillis());
                    // Version codes at or below 6553 record STATE_NOTHING whatever the release
                    // age.
                    if (versionCode <= 6553) {
                        VersionPreferences.setLastState(BaseActivity.this, "STATE_NOTHING");
                    } else {
                        try {
                            Calendar.getInstance().setTime(simpleDateFormat.parse(response.body().getResponse().getPublished()));
                            // The bands are: up to 4 hours, nothing; above 4 and under 24 hours, a
                            // notification; 24 hours or more, the dialog path.
                            if (age <= TimeUnit.HOURS.toMillis(4)) {
                                VersionPreferences.setLastState(BaseActivity.this, "STATE_NOTHING");
                            } else if (age < TimeUnit.HOURS.toMillis(24)) {
                                VersionPreferences.setLastState(BaseActivity.this, "STATE_NOTIFICATION");
                                // Notifies when the stored last-notified version is lower than or
                                // equal to this one, so the same version can notify again on each
                                // check inside the window.
                                if (VersionPreferences.getLastNotifiedVersion(BaseActivity.this) <= versionCode) {
                                    VersionPreferences.setLastNotifiedVersion(BaseActivity.this, versionCode);
                                    new NotificationHelper(BaseActivity.this).showNotification(buildUpdateNotification());
                                }
                            } else {
                                Calendar.getInstance().setTimeInMillis(VersionPreferences.getLastDialogTime(BaseActivity.this));
                                // Age is at least 24 hours here; above 24 hours sets STATE_DIALOG,
                                // while exactly 24 hours falls to the stored-state checks, where
                                // any stored state other than STATE_NOTHING becomes STATE_BLOCKED
                                // and STATE_NOTHING becomes STATE_DIALOG_TEMP.
                                if (age > TimeUnit.HOURS.toMillis(24)) {
                                    VersionPreferences.setLastState(BaseActivity.this, "STATE_DIALOG");
                                } else if (!"STATE_NOTHING".equals(VersionPreferences.getLastState(BaseActivity.this)) || ("STATE_DIALOG_TEMP".equals(VersionPreferences.getLastState(BaseActivity.this)) && age > TimeUnit.DAYS.toMillis(7))) {
                                    VersionPreferences.setLastState(BaseActivity.this, "STATE_BLOCKED");
                                } else {
                                    VersionPreferences.setLastState(BaseActivity.this, "STATE_DIALOG_TEMP");
                                }
                                // Records the dialog time and opens DialogActivity; the dialog can
                                // be cancelled in every state except STATE_BLOCKED.
                                if (age > TimeUnit.HOURS.toMillis(24) || "STATE_BLOCKED".equals(VersionPreferences.getLastState(BaseActivity.this))) {
                                    VersionPreferences.setLastDialogTime(BaseActivity.this, now.getTimeInMillis());
                                    Intent intent = new Intent(BaseActivity.this, DialogActivity.class);
                                    intent.putExtra("VERSION_APP_ID", "com.example.sampleschool");
                                    intent.putExtra("VERSION_CANCELABLE_DIALOG", !"STATE_BLOCKED".equals(VersionPreferences.getLastState(BaseActivity.this)));
                                    startActivity(intent);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Failures are ignored; the last call time was already saved before the request.
            @Override
            public void onFailure(Call<VersionInfo> call, Throwable th) {
            }
        });
    }

    /**
     * Id 4 is used both as the notification id and the PendingIntent request code, and
     * FLAG_CANCEL_CURRENT replaces an earlier pending intent with that code; tapping opens the
     * store listing through the market scheme.
     */
    private NotificationModel buildUpdateNotification() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=com.example.sampleschool"));
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new NotificationModel().setId(4).setPendingIntent(PendingIntent.getActivity(getApplicationContext(), 4, intent, PendingIntent.FLAG_CANCEL_CURRENT)).setTitle(getApplicationContext().getString(R.string.update_title)).setContent(getApplicationContext().getString(R.string.update_content)).setDrawable(R.drawable.ic_update_white_vector_24dp).setObject("com.example.sampleschool").setType("").setChannelId(getString(R.string.action_update)).setChannelName(getString(R.string.action_update));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DefaultAppConfigProvider appConfigProvider;

        super.onCreate(savedInstanceState);

        // The application class must extend Config, or this cast throws ClassCastException.
        appConfig = (Config) getApplicationContext();
        appConfigProvider = new DefaultAppConfigProvider();

        // The version hash is both the Countly app key and the key given to appConfig.withKey.
        String versionHash = appConfigProvider.getVersionHash(getApplicationContext());

        try {
            boolean isInitialized = false;

            // Prefers the OpenUDID when it is non-empty and otherwise uses DeviceIdProvider's id;
            // if init throws IllegalStateException, withKey is skipped and the exception is only
            // printed.
            if (OpenUDIDAdapter.getOpenUDID() != null && !OpenUDIDAdapter.getOpenUDID().isEmpty()) {
                Countly.sharedInstance().init(this, "https://dashboards.example", versionHash, OpenUDIDAdapter.getOpenUDID());
                isInitialized = true;
            }

            if (!isInitialized) {
                Countly.sharedInstance().init(this, "https://dashboards.example", versionHash, new DeviceIdProvider(this).getDeviceId());
            }

            appConfig.withKey(versionHash);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        Countly.sharedInstance().setLoggingEnabled(true);

        if (new DefaultDialogCallbacks().isAvailable(getApplicationContext())) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // CONNECTIVITY_ACTION is a sticky broadcast, so registering in onResume
                    // delivers the current state at once and, when online, starts a check on each
                    // resume.
                    if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && HttpClients.isNetworkAvailable(getApplicationContext())) {
                        // The check is skipped only when the current activity is a PrivateActivity
                        // and DefaultDialogCallbacks.canShow is true.
                        if (!(appConfig.getCurrentActivity() instanceof PrivateActivity) || !new DefaultDialogCallbacks().canShow(getApplicationContext())) {
                            checkForUpdates();
                        }
                    }
                }
            };
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // NavigationHelper gets the back key first, and the default handling runs only when it
            // returns false.
            return new NavigationHelper().handleBackPress(this) || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Mapbox's permissions manager takes the results when a map is present; otherwise request
        // 99 goes to the map fragment and anything else goes to the default handling.
        if (mapboxMap != null) {
            permissionDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == 99) {
            mapFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with clearCurrentActivity in onDestroy; the connectivity receiver reads this to
        // decide whether to check.
        appConfig.onActivityChanged(this);

        if (connectivityReceiver != null) {
            try {
                // Registration errors are printed rather than thrown, leaving the activity without
                // update checks until the next resume.
                registerReceiver(connectivityReceiver, connectivityFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            // Countly exceptions such as IllegalStateException, for example after a failed init in
            // onCreate, are printed and otherwise ignored.
            Countly.sharedInstance().onStart(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            Countly.sharedInstance().onStop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    public Config getConfig() {
        // Never returns null, so callers in onCreate can use the result directly.
        return appConfig == null ? new Config() : appConfig;
    }

    public void setMapFragment(Fragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    /**
     * Returns this for chaining and does not keep the pager.
     */
    public BaseActivity setPager(ViewPager pager) {
        return this;
    }

    /**
     * Returns this for chaining and does not keep the container.
     */
    public BaseActivity setMapContainer(FrameLayout container) {
        return this;
    }
}
