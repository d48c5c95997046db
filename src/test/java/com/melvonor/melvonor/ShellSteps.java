package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user's steps through launch, login and terms, shared by the shell tests. */
final class ShellSteps {

    private ShellSteps() {
    }

    /** Waits for the next activity the app starts, starts it and checks it is the expected one. */
    static Activity next(Class<? extends Activity> expected) throws InterruptedException {
        return nextController(expected).get();
    }

    /** The same, keeping the controller that follows the activity through its recreation. */
    static <T extends Activity> ActivityController<T> nextController(Class<T> expected) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("nothing started, expected " + expected.getSimpleName(),
                AppDriver.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** First launch: the launcher, the login screen sending to onboarding. */
    static Activity onboarding() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        next(LoginActivity.class);
        return next(com.melvonor.melvonor.onboarding.OnboardingActivity.class);
    }

    /** The view of the onboarding page the pager shows. */
    static View onboardingPage(Activity onboarding) {
        ViewPager pager = onboarding.findViewById(R.id.container);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** First launch with onboarding closed: the login screen. */
    static Activity loginScreen() throws InterruptedException {
        onboarding().findViewById(R.id.close_button).performClick();
        return next(LoginActivity.class);
    }

    /** Types the login and password and presses "Log in"; waits for the terms or the error to show. */
    static void submit(Activity login, String id, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.login_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        AppDriver.await(() -> login.findViewById(R.id.login_button).isEnabled());
    }

    /** The dialog showing now, once it is up. */
    static Dialog dialog() throws InterruptedException {
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button (android.R.id.button1 positive, button2 negative). */
    static void press(Dialog dialog, int button) throws InterruptedException {
        assertTrue(dialog.findViewById(button).isEnabled());
        dialog.findViewById(button).performClick();
        AppDriver.await(() -> !dialog.isShowing());
    }

    /** Logs in as the test student and accepts the terms: the private area. */
    static Activity privateArea() throws InterruptedException {
        Activity login = loginScreen();
        submit(login, "student", "campus2026");
        press(dialog(), android.R.id.button1);
        return next(PrivateActivity.class);
    }

    /** Opens the drawer and taps the item; the drawer closes and the item's section is built. */
    static void openDrawerItem(Activity activity, int drawerId, NavigationView navigation, int itemId) {
        DrawerLayout drawer = activity.findViewById(drawerId);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        navigation.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the app closes the drawer animated; Robolectric draws no frames, so the slide is ended here
        drawer.closeDrawer(GravityCompat.START, false);
    }
}
