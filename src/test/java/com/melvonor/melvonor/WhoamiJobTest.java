/*
 * Runs job 2, JobScheduleWhoami, by hand and checks its three outcomes. An expired id token is
 * replaced by the one the server issues. Credentials the server now rejects end the session and
 * cancel every job, without opening any screen. An outdated stored terms version posts
 * notification 14 instead and keeps the old token; tapping it opens MainActivity, which leads to
 * the terms dialog. storeLogin writes straight into the preference files, so each test can spoil
 * one stored value after privateArea has logged in.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.melvonor.melvonor.login.jobs.JobScheduleWhoami;
import com.melvonor.melvonor.login.utils.SessionPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;

/** The silent re-login job (JobScheduler id 2), as the private area schedules it. */
@RunWith(RobolectricTestRunner.class)
public class WhoamiJobTest {

    @Rule
    public final AppDriver driver = new AppDriver();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Runs the scheduled job 2 as JobScheduler would. */
    private ShadowJobService runWhoamiJob() throws Exception {
        // privateArea must already have scheduled job 2.
        JobInfo job = ctx.getSystemService(JobScheduler.class).getPendingJob(2);
        assertEquals(JobScheduleWhoami.class.getName(), job.getService().getClassName());
        // Robolectric does not run scheduled jobs, so the service is built and onStartJob is
        // called directly with the job's extras.
        JobScheduleWhoami service = Robolectric.buildService(JobScheduleWhoami.class).create().get();
        // True means the job's work continues after onStartJob returns, so the tests wait for its
        // effects.
        assertTrue(service.onStartJob(new JobParameters(null, null, 2, job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        // The shadow records whether the job reported itself finished.
        return Shadow.extract(service);
    }

    private void storeLogin(String key, String value) {
        // Keys starting with PREF_USER go to the "PREF_USER" file and all others to "PREF_LOGIN",
        // e.g. PREF_LOGIN_PASSWORD goes to PREF_LOGIN.
        String file = key.startsWith("PREF_USER") ? "PREF_USER" : "PREF_LOGIN";
        // commit writes before returning, so the job reads the new value.
        ctx.getSharedPreferences(file, 0).edit().putString(key, value).commit();
    }

    @Test
    public void jobRefreshesTheIdToken() throws Exception {
        AppDriver.privateArea();
        // A token different from the server's, so a refresh is visible.
        storeLogin("PREF_USER_ID_TOKEN", "idt-expired");
        ShadowJobService job = runWhoamiJob();
        // The same id token that a login returns.
        assertTrue(AppDriver.await(() -> "idt-student-93ab".equals(SessionPrefs.getIdToken(ctx))));
        assertTrue(job.getIsJobFinished());
        assertTrue(SessionPrefs.isLoggedIn(ctx));
    }

    @Test
    public void rejectedCredentialsEndTheSessionWithoutRestarting() throws Exception {
        AppDriver.privateArea();
        // A password the server rejects on re-login.
        storeLogin("PREF_LOGIN_PASSWORD", "changed-on-the-server");
        runWhoamiJob();
        assertTrue(AppDriver.await(() -> !SessionPrefs.isLoggedIn(ctx)));
        assertEquals("", SessionPrefs.getIdToken(ctx));
        assertTrue(ctx.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        // The session ends quietly: no activity start is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void newTermsAreNotifiedInsteadOfRelogging() throws Exception {
        AppDriver.privateArea();
        // 0 is below the accepted version 1, so the job reports new terms instead of logging in
        // again.
        SessionPrefs.saveVersionCode(ctx, 0);
        storeLogin("PREF_USER_ID_TOKEN", "idt-expired");
        // Here the finished flag is asserted at once, without waiting.
        assertTrue(runWhoamiJob().getIsJobFinished());

        Notification notification = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(14);
        assertEquals("New terms of use", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The token is left unrefreshed.
        assertEquals("idt-expired", SessionPrefs.getIdToken(ctx));
        // the tap opens the app, whose private area asks for the new terms
        AppDriver.start(tap);
        // The app's routing must land in the private area, where the terms dialog is shown.
        AppDriver.next(PrivateActivity.class);
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("Terms of use"));
    }
}
