package com.melvonor.melvonor.endpoint.appschomap.job;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvonor.melvonor.utils.HttpClients;

/**
 * Started service that runs a plan sync when a network is available.
 */
public class AlarmPlanReceiver$BackgroundPuller extends Service {

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (HttpClients.isNetworkAvailable(getApplicationContext())) {
            new PlanSyncTask(getApplicationContext()).execute();
        }
        // Asks the system to restart the service if it is killed, without redelivering the intent.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
