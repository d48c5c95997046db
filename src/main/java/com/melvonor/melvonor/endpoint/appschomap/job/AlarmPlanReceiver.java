/*
 * Keeps plan data refreshed in the background. After boot, or on a broadcast whose action is
 * BackgroundPuller's canonical class name, a repeating alarm starts BackgroundPuller. That service
 * launches a PlanSyncTask whenever the network is available.
 */
package com.melvonor.melvonor.endpoint.appschomap.job;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.ExpirationConfig;

public class AlarmPlanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // ELAPSED_REALTIME with a trigger of 5000 ms makes the first run come 5 s after boot, or
        // at once if that time has already passed. This alarm type does not wake the device, and
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || BackgroundPuller.class.getCanonicalName().equals(intent.getAction())) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME, 5000, ExpirationConfig.getExpirationInterval(), android.app.PendingIntent.getService(context, 0, new Intent(context, BackgroundPuller.class), android.app.PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

public static class BackgroundPuller extends Service {

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (HttpClients.isNetworkAvailable(getApplicationContext())) {
            new PlanSyncTask(getApplicationContext()).execute();
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
}
