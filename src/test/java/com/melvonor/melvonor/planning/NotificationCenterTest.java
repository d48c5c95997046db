/*
 * Follows one planning change through the notification centre. compareEvents is given two
 * one-lesson plannings that differ only in room, which stores a change. After a relaunch, the
 * toolbar badge shows 1, the centre lists the entry, and tapping it opens a dialog with the lesson
 * and its new room. A second relaunch shows the badge gone while the entry stays. The delete menu
 * action, once confirmed in its dialog, empties the list.
 */
package com.melvonor.melvonor.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.planning.job.PlanningUpdateNotifier;
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification centre lists the stored planning changes, marks them seen and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void centreListsChangesMarksThemSeenAndDeletes() throws Exception {
        Activity screen = AppDriver.privateArea();
        // the planning job finds a lesson moved, as it does between two syncs
        new PlanningUpdateNotifier(RuntimeEnvironment.getApplication())
                .compareEvents(planning("Salle 101"), planning("Amphi A"));
        screen = PlanningSteps.relaunch();
        View toolbar = screen.findViewById(R.id.toolbar);
        // The badge counts the one unseen change.
        assertTrue(AppDriver.shows(toolbar, "1"));

        Activity centre = openCentre(screen);
        View list = centre.findViewById(R.id.recycler_notification);
        assertTrue(AppDriver.shows(list, "Planning updated", "Your planning has changed."));
        AppDriver.tap(list, "Planning updated");
        // The dialog shows the moved lesson with its new room.
        assertTrue(AppDriver.shows(AppDriver.dialog().getWindow().getDecorView(), "Algorithmique", "Amphi A"));

        // seen: the badge is gone, the entry stays
        screen = PlanningSteps.relaunch();
        assertFalse(AppDriver.texts(screen.findViewById(R.id.toolbar)).contains("1"));
        centre = openCentre(screen);
        list = centre.findViewById(R.id.recycler_notification);
        assertTrue(AppDriver.shows(list, "Planning updated"));

        // Delete asks for confirmation, and button1 is the dialog's positive button.
        shadowOf(centre).clickMenuItem(R.id.action_delete);
        AppDriver.dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(AppDriver.shows(list, "No notifications"));
    }

    private static Activity openCentre(Activity screen) throws InterruptedException {
        shadowOf(screen).clickMenuItem(R.id.action_notification_center);
        Activity centre = AppDriver.follow(screen);
        // Fails if the menu item started any activity other than the centre.
        assertEquals(NotificationCenterActivity.class, centre.getClass());
        return centre;
    }

    /** A planning with one lesson tomorrow in the given room. */
    private static PlanningEndpoint planning(String room) {
        // Tomorrow's date, so the lesson lies in the future.
        String day = PlanningSteps.day(1);
        // Both plannings share the uid, times and zone; only the location differs between the two
        // calls.
        return new Gson().fromJson("{\"state\":\"ok\",\"response\":[{\"uid\":\"l-1\",\"summary\":\"Algorithmique\","
                + "\"description\":\"M. Bernard\",\"dtstart\":\"" + day + " 08:30:00 +0100\",\"dtend\":\"" + day
                + " 10:00:00 +0100\",\"timezone\":\"Europe/Paris\",\"location\":\"" + room + "\"}]}", PlanningEndpoint.class);
    }
}
