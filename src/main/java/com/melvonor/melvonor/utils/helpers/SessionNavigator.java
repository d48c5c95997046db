/*
 * Moves the user between login and the main screen and tears down a session. resetAndRestart
 * clears notifications, the stored login, user and app data, group subscriptions and two disk
 * caches. It then optionally relaunches MainActivity in a cleared task.
 */
package com.melvonor.melvonor.utils.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.login.utils.MelvonorAuthenticator;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.SyncMarker;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.appschov2.escrennes.R;

public class SessionNavigator implements SyncMarker {

    public void openLogin(final Activity activity) {
        final Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void logout(Context ctx) {
        // Logging out here only sets the authenticator's account to null.
        MelvonorAuthenticator.Companion.setAccount(null);
    }

    public boolean isLoggedIn(Context ctx) {
        return SessionPrefs.isLoggedIn(ctx);
    }

    public void resetAndRestart(Context context, boolean restartApplication) {
        // Work switches to the application context; starting an activity from a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK, which the restart intent sets.
        context = context.getApplicationContext();
        HttpClients.clearNotifications(context);
        SessionPrefs.clearLogin(context);
        SessionPrefs.clearUser(context);
        SessionPrefs.clearAppData(context);
        SessionPrefs.unsubscribeGroups(context);

        // Deletes the FCM message cache kept by FcmMessageStore and the notification_center cache.
        JsonDiskCache.deleteCacheFiles(context, FcmMessageStore.getFcmKey());
        JsonDiskCache.deleteCacheFiles(context, "notification_center");

        if (restartApplication) {
            final Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK combined with CLEAR_TASK discards the existing task, so MainActivity starts
            // as its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(intent);
        }
    }

}
