/*
 * Submits the login form against the test server and checks what a success stores: both tokens,
 * the first name and the FCM group set in "PREF_FCM". It then checks the terms dialog shown at
 * login. Accepting stores version code 1 and opens PrivateActivity. Refusing clears the session,
 * the id token and the groups, and restarts at MainActivity. A failure, from a wrong password or a
 * stopped server, must show its own message, store nothing and start no activity.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvonor.melvonor.login.utils.SessionPrefs;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Interactive login, with the terms asked at login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final AppDriver driver = new AppDriver();
    /**
     * The application context, whose preferences the app itself writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void loginStoresTheSessionAndAcceptingTheTermsOpensThePrivateArea() throws Exception {
        Activity login = AppDriver.loginScreen();
        AppDriver.submit(login, "student", "campus2026");

        // the server answered 200 only to the right X-Melvonor-Id / X-Melvonor-Token headers
        assertEquals("tok-student-5d1e", SessionPrefs.getLoginToken(ctx, null));
        assertEquals("idt-student-93ab", SessionPrefs.getIdToken(ctx));
        assertEquals("Camille", SessionPrefs.getFirstname(ctx));
        // Compared as a set, so the order the groups were stored in does not matter. The null
        // default makes a missing key fail the comparison.
        assertEquals(new HashSet<>(Arrays.asList("bachelor", "rennes", "all")),
                ctx.getSharedPreferences("PREF_FCM", 0).getStringSet("PREF_FCM_GROUPS", null));

        Dialog terms = AppDriver.dialog();
        assertTrue(AppDriver.texts(terms.getWindow().getDecorView()).contains("Terms of use"));
        AppDriver.press(terms, android.R.id.button1);
        assertEquals(1, SessionPrefs.getVersionCode(ctx));
        Activity screen = AppDriver.next(PrivateActivity.class);
        // The private area must finish loading far enough to show this text.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("No new messages"));
    }

    @Test
    public void wrongPasswordOrNoServerShowsTheErrorAndStoresNothing() throws Exception {
        Activity login = AppDriver.loginScreen();
        AppDriver.submit(login, "student", "wrong");
        assertTrue(AppDriver.texts(login).contains("Wrong login or password"));
        assertFalse(SessionPrefs.isLoggedIn(ctx));

        // Stopping the server makes the right credentials fail at the connection instead, so the
        // two error messages are told apart.
        driver.server.stop();
        AppDriver.submit(login, "student", "campus2026");
        assertTrue(AppDriver.texts(login).contains("Connection failed, try again"));
        assertFalse(SessionPrefs.isLoggedIn(ctx));
        // Null means neither failed attempt queued an activity start.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void refusingTheTermsEndsTheSessionAndRestarts() throws Exception {
        Activity login = AppDriver.loginScreen();
        AppDriver.submit(login, "student", "campus2026");
        AppDriver.press(AppDriver.dialog(), android.R.id.button2);

        assertFalse(SessionPrefs.isLoggedIn(ctx));
        // After the session ends, getIdToken gives an empty string rather than null.
        assertEquals("", SessionPrefs.getIdToken(ctx));
        SharedPreferences fcm = ctx.getSharedPreferences("PREF_FCM", 0);
        // contains checks that the key is removed, not merely emptied.
        assertFalse(fcm.contains("PREF_FCM_GROUPS"));
        AppDriver.next(MainActivity.class);
    }
}
