/*
 * Checks the private area after login. The drawer header must show the user's name, program and
 * promotion. JobScheduler must hold exactly jobs 1, 2 and 3 with their services. Logout goes
 * through the logout drawer item and a confirmation dialog. It must then clear the session, reset
 * the stored version code, cancel every pending job, finish the screen and restart through
 * MainActivity to LoginActivity.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.jobs.JobSchedule;
import com.melvonor.melvonor.jobs.resend.JobFcmSchedule;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.login.jobs.JobScheduleWhoami;
import com.melvonor.melvonor.login.utils.SessionPrefs;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The private area shell and logout. */
@RunWith(RobolectricTestRunner.class)
public class PrivateAreaTest {

    @Rule
    public final AppDriver driver = new AppDriver();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The scheduler the app schedules into, read from the same application context.
     */
    private final JobScheduler scheduler = ctx.getSystemService(JobScheduler.class);

    @Test
    public void privateAreaShowsTheUserInTheDrawerAndSchedulesTheJobs() throws Exception {
        Activity screen = AppDriver.privateArea();

        View header = ((NavigationView) screen.findViewById(R.id.nav_view_private)).getHeaderView(0);
        assertEquals("Camille Martin", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Bachelor Informatique", ((TextView) header.findViewById(R.id.program)).getText().toString());
        assertEquals("2027", ((TextView) header.findViewById(R.id.promotion)).getText().toString());

        // The TreeMap sorts by id, so toString gives a fixed order, e.g. "{1=…JobSchedule,
        // 2=…JobScheduleWhoami, 3=…JobFcmSchedule}". An extra job or a moved id changes the
        // string.
        Map<Integer, String> jobs = new TreeMap<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            jobs.put(job.getId(), job.getService().getClassName());
        }
        assertEquals("{1=" + JobSchedule.class.getName() + ", 2=" + JobScheduleWhoami.class.getName()
                + ", 3=" + JobFcmSchedule.class.getName() + "}", jobs.toString());
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndJobsAndRestarts() throws Exception {
        PrivateActivity screen = AppDriver.privateArea();
        AppDriver.openDrawerItem(screen, R.id.nav_logout);
        Dialog dialog = AppDriver.dialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Do you want to log out?"));
        // button1 confirms the logout.
        AppDriver.press(dialog, android.R.id.button1);

        assertFalse(SessionPrefs.isLoggedIn(ctx));
        // After logout getVersionCode gives Integer.MIN_VALUE, which is below any accepted
        // version.
        assertEquals(Integer.MIN_VALUE, SessionPrefs.getVersionCode(ctx));
        // Every job is cancelled, not only the three checked above.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertTrue(screen.isFinishing());
        AppDriver.next(MainActivity.class);
        AppDriver.next(LoginActivity.class);
    }
}
