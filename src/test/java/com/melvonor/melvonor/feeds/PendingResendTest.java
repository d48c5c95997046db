/*
 * Drives a multiple-choice push end to end while the server is down, then checks that the resend
 * job delivers what was queued. With the server stopped, the test opens the push's notification,
 * picks the second choice and confirms. It waits until the queue string in the "messaging"
 * preferences holds the received, read and answer entries, and checks that the server recorded
 * nothing. A new CampusServer then takes the stopped one's port, the job service is started by
 * hand, and the test waits for all three posts to arrive and for the queue to become an empty JSON
 * array.
 */
package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.jobs.resend.JobFcmSchedule;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CampusServer;

/** Receipts and answers that could not be sent wait in the queue until the resend job delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PendingResendTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void queuedWhileServerDownThenResentByTheJob() throws Exception {
        AppDriver.privateArea();
        JobScheduler scheduler = FeedSteps.app().getSystemService(JobScheduler.class);
        // The private area schedules the resend job under JobScheduler id 3, and this checks that
        // it points at JobFcmSchedule before the queue is relied on.
        assertEquals(JobFcmSchedule.class.getName(), scheduler.getPendingJob(3).getService().getClassName());

        // Stopping the server first makes every receipt and the answer fail, so they can only end
        // up in the queue.
        driver.server.stop();
        FeedSteps.push(8, "multiplechoice", MessagesListTest.VOTE);
        FeedSteps.tap(AppDriver.notification(8 + 4));
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        ListView choices = dialog.getListView();
        // The dialog lists two choices, and clicking position 1 selects the second, which the
        // server later receives as ResponseID 1.
        assertTrue(AppDriver.await(() -> choices.getChildCount() == 2));
        choices.performItemClick(choices.getChildAt(1), 1, choices.getItemIdAtPosition(1));
        AppDriver.press(dialog, android.R.id.button1);
        assertTrue(AppDriver.await(() -> queue().contains("received") && queue().contains("read")
                && queue().contains("ResponseID")));
        // Nothing reached the stopped server, so the three entries exist only in the queue.
        assertTrue(driver.server.records.isEmpty());

        // Binding the same port lets requests sent to the stopped server's URL reach this one.
        CampusServer back = new CampusServer(URI.create(driver.server.url()).getPort(), new File("stubs/server/data"));
        try {
            // The job is started by hand with null parameters instead of waiting for JobScheduler
            // to run it.
            Robolectric.buildService(JobFcmSchedule.class).create().get().onStartJob(null);
            assertTrue(AppDriver.await(() -> back.records.containsAll(Arrays.asList(
                    "POST /school/messaging/receipt/8/received ",
                    "POST /school/messaging/receipt/8/read ",
                    "POST /school/messaging/response/8/ {\"ResponseID\":1}"))));
            // An emptied queue is stored as the JSON array "[]", not as an empty string.
            assertTrue(AppDriver.await(() -> queue().equals("[]")));
        } finally {
            // Stopping in finally means a failed wait does not leave the port bound for later
            // tests.
            back.stop();
        }
    }

    /** The queue of unsent receipts and answers, as the app stores it. */
    private static String queue() {
        // Returns an empty string when the key was never written.
        return FeedSteps.app().getSharedPreferences("messaging", Context.MODE_PRIVATE).getString("FCM", "");
    }
}
