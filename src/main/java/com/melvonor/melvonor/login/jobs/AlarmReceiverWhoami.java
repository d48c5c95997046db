/*
 * Schedules a repeating alarm that starts BackgroundPuller, which runs WhoamiSyncTask when
 * HttpClients.isNetworkAvailable returns true. The receiver acts only on boot completion or on a
 * broadcast whose action is BackgroundPuller's canonical class name, and ignores any other action.
 */
package com.melvonor.melvonor.login.jobs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.ExpirationConfig;

import java.util.Objects;

public class AlarmReceiverWhoami extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Config appConf = (Config) context.getApplicationContext();

        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)
                || Objects.equals(intent.getAction(), BackgroundPuller.class.getCanonicalName())) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent pullerIntent = new Intent(context, BackgroundPuller.class);
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service intent, so
            // each trigger replaces the previous schedule instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, pullerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The first fire is at 5000 ms after boot on the elapsed clock, or at once if that
            // time has passed, and then one fire per expiration interval; ELAPSED_REALTIME does
            // not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 5000, ExpirationConfig.getExpirationInterval(), pendingIntent);
        }

    }

    public static class BackgroundPuller extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            if (HttpClients.isNetworkAvailable(getApplicationContext())) {
                new WhoamiSyncTask(getApplicationContext()).execute();
            }

            return START_STICKY_COMPATIBILITY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

    }

}
