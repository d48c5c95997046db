/*
 * Sends the boot broadcast, then finds the scheduled alarm whose pending intent targets
 * `AlarmPlanReceiver.BackgroundPuller` and checks its twelve-hour interval. It starts that alarm's
 * saved intent as a service at once and waits for the locations cache directory to fill. It then
 * stops the test server and turns the network off, so the map opened next can only draw its places
 * from that cache.
 */
package com.melvonor.melvonor.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.endpoint.appschomap.job.AlarmPlanReceiver;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** After boot a repeating alarm pulls the locations into the cache that the map reads offline. */
@RunWith(RobolectricTestRunner.class)
public class LocationSyncTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void bootAlarmSyncFillsTheCacheTheMapShowsOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric delivers the broadcast to the receivers that handle boot completion; the
        // always-true await follows before the alarms are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.await(() -> true);

        // Only an alarm whose saved intent names `BackgroundPuller` is kept; if several match, the
        // last one wins.
        ShadowAlarmManager.ScheduledAlarm sync = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (AlarmPlanReceiver.BackgroundPuller.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                sync = alarm;
            }
        }
        assertNotNull(sync);
        // 12 × 60 × 60 × 1000 = 43,200,000 ms, the repeat interval set on the alarm.
        assertEquals(12 * 60 * 60 * 1000L, sync.getIntervalMs());

        // The alarm is not made to fire; its saved intent is handed straight to the service.
        AppDriver.startService(shadowOf(sync.operation).getSavedIntent());
        File cache = new File(app.getCacheDir(), "locations");
        // `list()` returns null while the directory does not exist, hence the null check; more
        // than one entry must appear.
        assertTrue(AppDriver.await(() -> cache.list() != null && cache.list().length > 1));

        // With the server stopped and the network off, the places below can come only from the
        // cache written above.
        driver.server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Activity area = CampusSteps.guest();
        AppDriver.openDrawerItem(area, R.id.nav_plan);
        assertTrue(AppDriver.await(() -> CampusSteps.texts(area).containsAll(Arrays.asList("Bâtiment A (1)", "Bibliothèque"))));
    }
}
