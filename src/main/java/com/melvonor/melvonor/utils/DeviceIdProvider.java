/*
 * Gives each install a stable identifier. The first getDeviceId call makes a random UUID and
 * stores it in private preferences, and later calls return the stored value. The static helper
 * builds a context whose resources resolve for a given locale.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.UUID;

/**
 * Per-install device id (a random UUID kept in SharedPreferences) and locale-wrapped contexts.
 */
public class DeviceIdProvider {

    private static final String PREF_DEVICE = "PREF_DEVICE";
    private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";

    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(PREF_DEVICE_ID, null);
        // Null only until the first call on this install, or after the preferences are cleared.
        // apply writes in the background, so the id is returned before it reaches disk.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static Context createLocalizedContext(Context context, Locale locale) {
        // Works on a copy, so the source context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
