/*
 * Tests messages that open from their notification. Each test logs in to the private area first.
 * It then pushes one message, taps its notification and acts on the dialog that opens. The
 * server's recorded requests, written as method, path and body, are checked for the receipt or
 * answer. The message stored on the device is checked through `stored()`.
 */
package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmDashboardSection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A message opened from its notification is read, or answered, and the server gets the receipt or answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageAnswerTest {

    /**
     * A fresh rule per test, so `driver.server.records` holds only this test's requests.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Set in `setUp` before each test; the open-answer test reuses it to reach the messages list.
     */
    private PrivateActivity screen;

    @Before
    public void setUp() throws Exception {
        screen = AppDriver.privateArea();
    }

    @Test
    public void simpleMessageIsReadWithReceipt() throws Exception {
        FeedSteps.push(7, "simple", PushMessageTest.EXAM);
        Activity host = FeedSteps.tap(AppDriver.notification(7 + 4));
        Dialog dialog = AppDriver.dialog();
        assertTrue(AppDriver.allShown(FeedSteps.texts(dialog), "Exam room", "Room B12 at nine"));
        // Opening the message removes its notification.
        assertNull(AppDriver.notification(7 + 4));
        // The read receipt is a POST with an empty body, so the record ends in the space that
        // precedes the body.
        assertTrue(AppDriver.await(() -> driver.server.records.contains("POST /school/messaging/receipt/7/read ")));

        // The neutral button closes the dialog, finishes the host activity and leaves the message
        // stored as read.
        AppDriver.press(dialog, android.R.id.button3);
        assertTrue(host.isFinishing());
        assertTrue(stored().getRead());
    }

    @Test
    public void choiceIsSentAsItsIndex() throws Exception {
        FeedSteps.push(8, "multiplechoice", MessagesListTest.VOTE);
        FeedSteps.tap(AppDriver.notification(8 + 4));
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        ListView choices = dialog.getListView();
        assertTrue(AppDriver.await(() -> choices.getChildCount() == 2));
        // Row 1 is "Curry", whose ChoiceID in VOTE is 2, yet the request below carries ResponseID
        // 1: the row index is sent, not the choice id.
        choices.performItemClick(choices.getChildAt(1), 1, choices.getItemIdAtPosition(1)); // "Curry"
        AppDriver.press(dialog, android.R.id.button1);

        // The request body is JSON; the toast and the stored answered flag and response "1" are
        // checked once the request is recorded.
        assertTrue(AppDriver.await(() -> driver.server.records.contains("POST /school/messaging/response/8/ {\"ResponseID\":1}")));
        assertTrue(AppDriver.await(() -> "Answer sent".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(stored().getAnswered());
        assertEquals("1", stored().getResponse());
    }

    @Test
    public void sendWithoutChoiceSendsNothing() throws Exception {
        FeedSteps.push(8, "multiplechoice", MessagesListTest.VOTE);
        FeedSteps.tap(AppDriver.notification(8 + 4));
        // Pressing the positive button with no row picked stores no answer and leaves the response
        // empty.
        AppDriver.press(AppDriver.dialog(), android.R.id.button1);
        assertFalse(stored().getAnswered());
        assertEquals("", stored().getResponse());
    }

    @Test
    public void openAnswerIsSentAsText() throws Exception {
        FeedSteps.push(9, "openquestion", "[{\"Lang\":\"en\",\"Title\":\"Feedback\",\"Content\":\"How was the week?\"}]");
        FeedSteps.tap(AppDriver.notification(9 + 4));
        Dialog dialog = AppDriver.dialog();
        EditText answer = dialog.findViewById(R.id.dialog_edit);
        // A 192-character string: the zero chars of a new 192-char array are each replaced by 'a',
        // one past the 191 the send button accepts.
        answer.setText(new String(new char[192]).replace('\0', 'a'));
        assertFalse(dialog.findViewById(android.R.id.button1).isEnabled()); // over 191 characters
        answer.setText("Great week");
        AppDriver.press(dialog, android.R.id.button1);

        // A free-text answer goes out as ResponseText, and the same text is stored as the
        // response.
        assertTrue(AppDriver.await(() -> driver.server.records.contains("POST /school/messaging/response/9/ {\"ResponseText\":\"Great week\"}")));
        assertEquals("Great week", stored().getResponse());

        // reopened from the messages list, the answer shows and is locked
        AppDriver.openDrawerItem(screen, R.id.nav_messaging);
        FeedSteps.awaitShown(screen, "Feedback");
        AppDriver.tap(screen.getWindow().getDecorView(), "Feedback");
        // The reopened dialog shows the stored answer with its field disabled.
        EditText shown = AppDriver.dialog().findViewById(R.id.dialog_edit);
        assertEquals("Great week", shown.getText().toString());
        assertFalse(shown.isEnabled());
    }

    /**
     * Each test pushes a single message, so the first stored item is that message.
     */
    private static FcmObject stored() {
        return FcmDashboardSection.loadItems(FeedSteps.app()).get(0);
    }
}
