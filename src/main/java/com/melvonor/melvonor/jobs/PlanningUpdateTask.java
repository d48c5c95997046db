/*
 * Runs one planning sync for a JobSchedule run, off the main thread. The constructor reads the
 * Wi-Fi-only preference once, defaulting to false. doInBackground syncs only when that setting is
 * off or the active network is Wi-Fi. It ends by calling jobFinished when its two arguments are a
 * JobSchedule and its JobParameters.
 */
package com.melvonor.melvonor.jobs;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.melvonor.melvonor.endpoint.fcm.FcmPendingSender;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.planning.job.PlanningUpdateNotifier;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.SessionNavigator;
import com.melvonor.appschov2.escrennes.R;

import java.lang.ref.WeakReference;

import okhttp3.HttpUrl;

class PlanningUpdateTask extends AsyncTask {
  /**
   * The context is held weakly so that the task does not keep the service alive by itself.
   */
  private final transient WeakReference<Context> contextRef;
  private final transient boolean wifiOnly;

  PlanningUpdateTask(final Context context) {
    contextRef = new WeakReference<>(context);
    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    wifiOnly = sharedPref.getBoolean(context.getString(R.string.check_box_data), false);
  }

  private void syncPlanning(final Context context) {
    // Pending FCM data is sent on every sync, even when no user is logged in; only the planning
    // download needs a session.
    FcmPendingSender.sendPending(context);

    if (new SessionNavigator().isLoggedIn(context)) {
      final DefaultEndpointProvider endpointProvider = new DefaultEndpointProvider();
      final PlanningUpdateNotifier planningUpdateNotifier = new PlanningUpdateNotifier(context);

      final String baseUrl = endpointProvider.resolvePath("planning");
      final String url = baseUrl + "planning";
      final HttpUrl httpUrl = HttpUrl.parse(url);

      planningUpdateNotifier.checkForUpdates(PlanningEndpoint.loadPlanning(context, httpUrl));
    }
  }

  @Override
  protected Object doInBackground(final Object[] args) {
    final ConnectivityManager connectivityManager =
        (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetwork =
        connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

    // With wifiOnly false the sync runs on any network. With it true, a missing or non-Wi-Fi
    // active network skips the sync, but the job is still finished below.
    if (!wifiOnly) {
      syncPlanning(contextRef.get());
    } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
      syncPlanning(contextRef.get());
    }

    if (args[0] instanceof JobSchedule && args[1] instanceof JobParameters) {
      ((JobSchedule) args[0]).jobFinished((JobParameters) args[1], false);
    }

    return null;
  }
}
