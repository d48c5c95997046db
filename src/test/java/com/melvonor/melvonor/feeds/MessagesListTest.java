package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.material.tabs.TabLayout;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stored messages on the dashboard's messages tab and in the drawer's messages list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: every row of these short lists is laid out
public class MessagesListTest {

    /**
     * The ChoiceIDs 1 and 2 differ from the positions 0 and 1, which lets a test tell a sent index
     * from a sent id.
     */
    static final String VOTE = "[{\"Lang\":\"en\",\"Title\":\"Lunch vote\",\"Content\":\"Which menu?\","
            + "\"Choices\":[{\"ChoiceID\":1,\"Text\":\"Pasta\"},{\"ChoiceID\":2,\"Text\":\"Curry\"}]}]";

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void storedMessagesAreListedAndOpen() throws Exception {
        PrivateActivity screen = AppDriver.privateArea();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The dashboard has two tabs, and tab 1 holds the messages.
        assertTrue(AppDriver.await(() -> tabs.getTabCount() == 2)); // coming up, messages
        tabs.getTabAt(1).select();
        FeedSteps.awaitShown(screen, "No new messages");

        // pushes reach the tab on screen
        FeedSteps.push(7, "simple", PushMessageTest.EXAM);
        FeedSteps.push(8, "multiplechoice", VOTE);
        FeedSteps.awaitShown(screen, "Exam room", "Lunch vote");
        // opening one from the tab keeps the others listed
        AppDriver.tap(screen.getWindow().getDecorView(), "Lunch vote");
        Dialog vote = AppDriver.dialog();
        // While a message is open, the tab must still list both messages.
        FeedSteps.awaitShown(screen, "Exam room", "Lunch vote");
        // button2 is the negative button: it closes the dialog without sending an answer.
        AppDriver.press(vote, android.R.id.button2);

        AppDriver.openDrawerItem(screen, R.id.nav_messaging);
        // The drawer's messages list is the only page in the view pager.
        assertTrue(AppDriver.await(() -> screen.getViewPager().getAdapter().getCount() == 1
                && AppDriver.allShown(AppDriver.texts(screen), "Exam room", "Lunch vote")));
        // and to the list on screen
        FeedSteps.push(9, "simple", "[{\"Lang\":\"en\",\"Title\":\"Library closed\",\"Content\":\"Monday\"}]");
        FeedSteps.awaitShown(screen, "Library closed");
        // Opened from the drawer list, the vote shows its title and both choices.
        AppDriver.tap(screen.getWindow().getDecorView(), "Lunch vote");
        assertTrue(AppDriver.allShown(FeedSteps.texts(AppDriver.dialog()), "Lunch vote", "Pasta", "Curry"));
    }
}
