/*
 * Checks that relaunching with an older accepted terms version holds the private area back behind
 * a terms dialog, and what each answer does. termsAtRelaunch is the shared first step: it logs in
 * through AppDriver.privateArea, lowers the stored version code to 0, relaunches MainActivity and
 * keeps the PrivateActivity controller in screen. Each test must call it before touching screen,
 * because only it assigns that field.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.login.utils.SessionPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The terms gate of the private area, when the terms changed after they were accepted. */
@RunWith(RobolectricTestRunner.class)
public class CguTest {

    @Rule
    public final AppDriver driver = new AppDriver();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Held as a controller rather than an activity, so that screen.get() returns the new instance
     * after the private area recreates itself.
     */
    private ActivityController<PrivateActivity> screen;

    /** Logged in with an older accepted version, relaunched: the private area asks first. */
    private Dialog termsAtRelaunch() throws Exception {
        AppDriver.privateArea();
        // 0 is below the 1 that accepting stores, so the stored acceptance counts as outdated.
        SessionPrefs.saveVersionCode(ctx, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        screen = ShellSteps.nextController(PrivateActivity.class);
        // The drawer is absent until the terms are answered.
        assertNull(screen.get().findViewById(R.id.nav_view_private));
        return AppDriver.dialog();
    }

    @Test
    public void acceptingTheNewTermsStoresTheVersionAndOpensThePrivateArea() throws Exception {
        // button1 is the dialog's positive (accept) button.
        AppDriver.press(termsAtRelaunch(), android.R.id.button1);
        assertEquals(1, SessionPrefs.getVersionCode(ctx));
        // the private area is recreated, now with its drawer
        assertTrue(AppDriver.await(() -> screen.get().findViewById(R.id.nav_view_private) != null));
    }

    @Test
    public void refusingTheNewTermsLogsOut() throws Exception {
        Dialog terms = termsAtRelaunch();
        // The negative button is labelled "Disconnect", which is checked before pressing it.
        assertTrue(AppDriver.texts(terms.getWindow().getDecorView()).contains("Disconnect"));
        AppDriver.press(terms, android.R.id.button2);
        assertFalse(SessionPrefs.isLoggedIn(ctx));
        // A restart is expected, with MainActivity as the next started activity.
        AppDriver.next(MainActivity.class);
    }
}
