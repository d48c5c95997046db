package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.endpoint.fcm.MyFcmListenerService;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.onboarding.OnboardingActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The user's steps shared by the message, knowledge-base and feed tests. */
final class FeedSteps {

    private FeedSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the next activity the app starts (creating the services it starts) and starts it. */
    static Activity next(Class<? extends Activity> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue("nothing started, expected " + expected.getSimpleName(), AppDriver.await(() -> {
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                AppDriver.startService(service);
            }
            return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
        }));
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return AppDriver.start(next[0]);
    }

    /** First launch: launcher, onboarding closed, the login screen. */
    static Activity loginScreen() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        next(LoginActivity.class);
        next(OnboardingActivity.class).findViewById(R.id.close_button).performClick();
        return next(LoginActivity.class);
    }

    /** Logs in as the test student and accepts the terms. */
    static PrivateActivity privateArea() throws InterruptedException {
        Activity login = loginScreen();
        ((EditText) login.findViewById(R.id.login_id)).setText("student");
        ((EditText) login.findViewById(R.id.login_password)).setText("campus2026");
        login.findViewById(R.id.login_button).performClick();
        press(dialog(), android.R.id.button1);
        return (PrivateActivity) next(PrivateActivity.class);
    }

    /** "Continue without an account": the public area. */
    static PublicActivity guestArea() throws InterruptedException {
        loginScreen().findViewById(R.id.login_guest_button).performClick();
        return (PublicActivity) next(PublicActivity.class);
    }

    /** Opens the drawer and taps the item; the drawer closes and the item's screen is built. */
    static void openDrawerItem(Activity activity, int itemId) throws InterruptedException {
        boolean isPrivate = activity instanceof PrivateActivity;
        DrawerLayout drawer = activity.findViewById(isPrivate ? R.id.drawer_layout_private : R.id.drawer_layout);
        NavigationView nav = activity.findViewById(isPrivate ? R.id.nav_view_private : R.id.nav_view);
        drawer.openDrawer(Gravity.START, false);
        AppDriver.await(() -> drawer.isDrawerOpen(Gravity.START));
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the app closes the drawer animated; Robolectric draws no frames, so the slide is ended here
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the dashboard's header carousel to the card (0 next lesson, 1 Facebook, 2 Twitter, 3 YouTube) and taps it. */
    static void tapTile(PrivateActivity screen, int card) throws InterruptedException {
        CollapsingToolbarLayout header = screen.findViewById(R.id.collapsing_toolbar_layout);
        assertTrue(AppDriver.await(() -> header.getChildAt(0) instanceof ViewPager));
        ViewPager carousel = (ViewPager) header.getChildAt(0);
        int current = carousel.getCurrentItem();
        carousel.setCurrentItem(current - current % 4 + card, false);
        View[] page = new View[1];
        assertTrue(AppDriver.await(() -> {
            for (int i = 0; i < carousel.getChildCount(); i++) {
                View child = carousel.getChildAt(i);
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
        MenuItem[] item = new MenuItem[1];
        assertTrue(AppDriver.await(() -> (item[0] = screen.getToolbar().getMenu().findItem(R.id.action_search)) != null
                && item[0].isVisible()));
        item[0].expandActionView();
        ((SearchView) item[0].getActionView()).setQuery(query, false);
    }

    /** A push as Firebase hands it to the declared messaging service. */
    static void push(int id, String type, String payload) {
        RemoteMessage message = new RemoteMessage.Builder("campus@fcm.googleapis.com")
                .addData("id", String.valueOf(id))
                .addData("type", type)
                .addData("payload", payload)
                .build();
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message);
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the notification: its PendingIntent's activity. */
    static Activity tap(Notification notification) {
        return AppDriver.start(shadowOf(notification.contentIntent).getSavedIntent());
    }

    static Dialog dialog() throws InterruptedException {
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static List<String> texts(Dialog dialog) {
        return AppDriver.texts(dialog.getWindow().getDecorView());
    }

    /** Presses a dialog button (android.R.id.button1 positive, button2 negative, button3 neutral). */
    static void press(Dialog dialog, int button) throws InterruptedException {
        assertTrue(dialog.findViewById(button).isShown() && dialog.findViewById(button).isEnabled());
        dialog.findViewById(button).performClick();
        AppDriver.await(() -> !dialog.isShowing());
    }


    /** Waits until the screen shows each text (or a text containing it). */
    static void awaitShown(Activity screen, String... texts) throws InterruptedException {
        boolean shown = AppDriver.await(() -> shows(AppDriver.texts(screen), texts));
        assertTrue("shown: " + AppDriver.texts(screen) + ", expected " + java.util.Arrays.toString(texts), shown);
    }

    /** Whether each text is (part of) a text the screen shows. */
    static boolean shows(List<String> shown, String... texts) {
        for (String text : texts) {
            if (shown.stream().noneMatch(s -> s.contains(text))) {
                return false;
            }
        }
        return true;
    }
}
