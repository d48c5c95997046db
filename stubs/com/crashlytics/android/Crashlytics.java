// Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics): crash reporting is not available here, so log lines and exceptions go to logcat and nothing is kept or sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
