package com.melvonor.melvonor.utils;

import android.content.Context;

/**
 * Analytics (Countly) settings; the defaults are the functions of RemoteConfig.kt (RemoteConfigKt).
 */
public interface RemoteConfig {

    /**
     * Boxed Boolean, since the Kotlin default returns Boolean?.
     */
    Boolean isEnabled(Context c);

    String pickValue(Context c, String publicValue, String userValue);

    String getVersionHash(Context c);
}
