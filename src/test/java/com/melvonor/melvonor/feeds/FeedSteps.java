/*
 * Holds the user steps shared by the message and feed tests. These steps turn and tap the
 * dashboard's header carousel and type in the toolbar search. They also deliver a push by calling
 * the messaging service's receive method directly and follow a notification's pending intent.
 * Lambdas passed to `AppDriver.await` cannot assign locals, so results found inside them go
 * through one-element arrays.
 */
package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.fcm.MyFcmListenerService;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The user's steps shared by the message, knowledge-base and feed tests. */
final class FeedSteps {

    private FeedSteps() {
    }

    /**
     * The Robolectric application, used by callers as the context for loading stored messages.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns the dashboard's header carousel to the card (0 next lesson, 1 Facebook, 2 Twitter, 3 YouTube) and taps it. */
    static void tapTile(PrivateActivity screen, int card) throws InterruptedException {
        // The carousel is added to the header after the screen comes up, so its first child is
        // awaited until it is a `ViewPager`.
        CollapsingToolbarLayout header = screen.findViewById(R.id.collapsing_toolbar_layout);
        assertTrue(AppDriver.await(() -> header.getChildAt(0) instanceof ViewPager));
        ViewPager carousel = (ViewPager) header.getChildAt(0);
        int current = carousel.getCurrentItem();
        // Keeps the same block of four pages and moves to the wanted card within it; for example,
        // current 9 with card 2 gives 9 - 1 + 2 = 10. False means no smooth scroll, so the jump is
        // immediate.
        carousel.setCurrentItem(current - current % 4 + card, false);
        View[] page = new View[1];
        assertTrue(AppDriver.await(() -> {
            for (int i = 0; i < carousel.getChildCount(); i++) {
                View child = carousel.getChildAt(i);
                // The page in view is the one whose left edge equals the pager's scroll offset; a
                // zero width means nothing is laid out yet, and the click-listener check skips
                // pages that cannot be tapped.
                if (carousel.getWidth() > 0 && child.getLeft() == carousel.getScrollX() && child.hasOnClickListeners()) {
                    page[0] = child;
                }
            }
            return page[0] != null;
        }));
        page[0].performClick();
    }

    /** Types in the toolbar's search box. */
    static void search(PrivateActivity screen, String query) throws InterruptedException {
        // The search item is read inside the await condition, and is also required to be visible,
        // before it is expanded.
        MenuItem[] item = new MenuItem[1];
        assertTrue(AppDriver.await(() -> (item[0] = screen.getToolbar().getMenu().findItem(R.id.action_search)) != null
                && item[0].isVisible()));
        item[0].expandActionView();
        ((SearchView) item[0].getActionView()).setQuery(query, false);
    }

    /** A push as Firebase hands it to the declared messaging service. */
    static void push(int id, String type, String payload) {
        // Carries the id, type and payload as data entries, the form in which the messaging
        // service reads them.
        RemoteMessage message = new RemoteMessage.Builder("campus@fcm.googleapis.com")
                .addData("id", String.valueOf(id))
                .addData("type", type)
                .addData("payload", payload)
                .build();
        // Firebase is bypassed: the service is built, its `onCreate` is run, and the message is
        // passed straight to `onMessageReceived`.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
    }

    /** Taps the notification: its PendingIntent's activity. */
    static Activity tap(Notification notification) {
        // Starts the intent saved in the notification's pending intent, as tapping the
        // notification would.
        return AppDriver.start(shadowOf(notification.contentIntent).getSavedIntent());
    }

    static List<String> texts(Dialog dialog) {
        // Dialog texts are gathered from the dialog window's own decor view, which the activity's
        // texts do not include.
        return AppDriver.texts(dialog.getWindow().getDecorView());
    }

    /** Waits until the screen shows each text (or a text containing it). */
    static void awaitShown(Activity screen, String... texts) throws InterruptedException {
        // The failure message lists everything shown next to the texts expected, so a mismatch can
        // be read from the test report.
        boolean shown = AppDriver.shows(screen.getWindow().getDecorView(), texts);
        assertTrue("shown: " + AppDriver.texts(screen) + ", expected " + java.util.Arrays.toString(texts), shown);
    }
}
