/*
 * Runs a background re-login for a logged-in session, following a wifi-only preference, and then
 * reports completion to a job service when a job started it. The preference is read once in the
 * constructor, so a change applies only to tasks created afterwards. BackgroundPuller starts it
 * with no arguments. jobFinished is reached as soon as the login request is enqueued, not when its
 * response arrives, and false asks for no reschedule.
 */
package com.melvonor.melvonor.login.jobs;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.utils.helpers.SessionNavigator;
import com.melvonor.appschov2.escrennes.R;

import java.lang.ref.WeakReference;

public class WhoamiSyncTask extends AsyncTask {

    /**
     * Held weakly, so a queued task does not keep the context alive.
     */
    private final transient WeakReference<Context> contextRef;
    private boolean wifiOnly;

    public WhoamiSyncTask(Context context) {
        contextRef = new WeakReference<>(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        wifiOnly = prefs.getBoolean(context.getString(R.string.check_box_data), false);
    }

    private void tryLogin(Context context) {

        final SessionNavigator sessionNavigator = new SessionNavigator();
        if (sessionNavigator.isLoggedIn(context)) {
            final LoginRequester loginRequester = new LoginRequester(context);
            loginRequester.performLogin();
        }

    }

    @Override
    protected Object doInBackground(Object[] args) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) contextRef.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        // With wifi-only off, any network is accepted; with it on, login runs only when the active
        // network is wifi and is skipped when there is no active network.
        if (!wifiOnly) {
            tryLogin(contextRef.get());
        } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            tryLogin(contextRef.get());
        }

        // Only a job run passes the job service and its parameters
        if (args.length > 1 && args[0] instanceof JobScheduleWhoami && args[1] instanceof JobParameters) {
            ((JobScheduleWhoami) args[0]).jobFinished((JobParameters) args[1], false);
        }

        return null;
    }

}
