/*
 * Checks what happens to a push delivered through FeedSteps.push: it is saved for the dashboard
 * section, notified with the English title and text, and acknowledged with a receipt. A second
 * test pushes the same message twice, once with notifications switched off and once after
 * switching them on; it is stored once, never notified, and only one receipt reaches the server.
 * The last test starts and destroys MelvonorService and checks that a push notified under the
 * service's own notification number plus 4 is still shown.
 */
package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import androidx.preference.PreferenceManager;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmDashboardSection;
import com.melvonor.melvonor.service.MelvonorService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message is stored, notified and acknowledged to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Two translations of one message, French first; the assertions expect the "en" entry's title
     * and text.
     */
    static final String EXAM = "[{\"Lang\":\"fr\",\"Title\":\"Salle d'examen\",\"Content\":\"Salle B12\"},"
            + "{\"Lang\":\"en\",\"Title\":\"Exam room\",\"Content\":\"Room B12 at nine\"}]";

    @Rule
    public final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.privateArea();
    }

    @Test
    public void pushIsStoredNotifiedAndAcknowledged() throws Exception {
        FeedSteps.push(7, "simple", EXAM);

        // The first payload entry reads "Exam room" even though EXAM lists the French entry first.
        List<FcmObject> stored = FcmDashboardSection.loadItems(FeedSteps.app());
        assertEquals(1, stored.size());
        assertEquals("Exam room", stored.get(0).getPayload().get(0).getTitle());
        // The notification is looked up under the message id plus 4, here 7 + 4 = 11.
        Notification notification = AppDriver.notification(7 + 4);
        assertEquals("Exam room", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Room B12 at nine", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the stand-in records a receipt only when it carries the student's id token
        assertTrue(AppDriver.await(() -> driver.server.records.contains("POST /school/messaging/receipt/7/received ")));
    }

    @Test
    public void mutedOrRepeatedPushIsNotNotifiedAgain() throws Exception {
        // commit writes the switch before the push arrives, so the muted state is in place when
        // the message is handled.
        PreferenceManager.getDefaultSharedPreferences(FeedSteps.app()).edit()
                .putBoolean(FeedSteps.app().getString(R.string.check_box_notif), false).commit();
        FeedSteps.push(7, "simple", EXAM);
        // Muted: the message is stored but no notification is posted.
        assertNull(AppDriver.notification(7 + 4));
        assertEquals(1, FcmDashboardSection.loadItems(FeedSteps.app()).size());

        PreferenceManager.getDefaultSharedPreferences(FeedSteps.app()).edit()
                .putBoolean(FeedSteps.app().getString(R.string.check_box_notif), true).commit();
        // The same message id 7 again, now with notifications on: there is still one stored item
        // and no notification, so a repeat is neither stored twice nor notified.
        FeedSteps.push(7, "simple", EXAM);
        assertNull(AppDriver.notification(7 + 4));
        assertEquals(1, FcmDashboardSection.loadItems(FeedSteps.app()).size());
        // The test waits for the first record, then checks that a single receipt was posted across
        // both pushes.
        assertTrue(AppDriver.await(() -> !driver.server.records.isEmpty()));
        assertEquals(1, driver.server.records.size());
    }

    @Test
    public void startUpServiceLeavesMessageNotifications() throws Exception {
        // Reads the service's private static notificationId by reflection so the push can reuse
        // the same number.
        Field field = MelvonorService.class.getDeclaredField("notificationId");
        field.setAccessible(true);
        int serviceId = field.getInt(null);
        FeedSteps.push(serviceId, "simple", EXAM);
        // Destroying the service must leave the message's notification, posted at serviceId + 4,
        // in place.
        Robolectric.buildService(MelvonorService.class).create().destroy();
        assertNotNull(AppDriver.notification(serviceId + 4));
    }
}
