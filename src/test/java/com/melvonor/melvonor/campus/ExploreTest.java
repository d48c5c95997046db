package com.melvonor.melvonor.campus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            AppDriver.await(() -> true);
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                System.out.println("ALARM " + alarm.getType() + " " + alarm.getTriggerAtMs() + " " + alarm.getIntervalMs() + " " + shadowOf(alarm.getOperation()).getSavedIntent());
            }
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                Intent i = shadowOf(alarm.getOperation()).getSavedIntent();
                if (i.getComponent().getClassName().contains("appschomap")) {
                    AppDriver.startService(i);
                }
            }
            boolean cached = AppDriver.await(() -> !MelvonorMapFragment.loadCachedPlans(app).isEmpty());
            System.out.println("CACHED " + cached + " " + MelvonorMapFragment.loadCachedPlans(app).size());
            driver.server.stop();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
            Activity a = CampusSteps.guest();
            CampusSteps.open(a, R.id.nav_plan);
            AppDriver.await(() -> AppDriver.texts(a).contains("Bibliothèque"));
            System.out.println("MAP " + AppDriver.texts(a));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void offlineEmpty() throws Exception {
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
            Activity a = CampusSteps.guest();
            CampusSteps.open(a, R.id.nav_plan);
            long end = System.currentTimeMillis() + 3000;
            AppDriver.await(() -> System.currentTimeMillis() > end);
            System.out.println("OFFLINE " + AppDriver.texts(a));
        } finally {
            driver.stop();
        }
    }
}
