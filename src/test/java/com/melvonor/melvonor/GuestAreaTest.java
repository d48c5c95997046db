/*
 * Drives the guest path from the login screen into PublicActivity and checks its drawer entries
 * and its default section. It also runs the dashboard's toolbar setup directly on a guest screen
 * and checks the guest header keeps its children. Section content arrives asynchronously, so text
 * checks go through AppDriver.await.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.ViewGroup;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.utils.config.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guest area, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuestAreaTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void continuingWithoutAnAccountOpensThePublicSections() throws Exception {
        Activity login = AppDriver.loginScreen();
        login.findViewById(R.id.login_guest_button).performClick();
        PublicActivity screen = (PublicActivity) AppDriver.next(PublicActivity.class);

        // Guests get the campus entry but no logout entry, having no session to end.
        Menu drawer = screen.navigationView.getMenu();
        assertNotNull(drawer.findItem(R.id.nav_campus));
        assertNull(drawer.findItem(R.id.nav_logout));
        // the default section is "About", the knowledge base from the server
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.await(() -> AppDriver.texts(screen).contains("The school")));

        AppDriver.openDrawerItem(screen, R.id.nav_campus);
        // The assertion below carries the screen's texts as its failure message, so a miss shows
        // what was displayed.
        AppDriver.await(() -> AppDriver.texts(screen).contains("Aloha Square (HelpDesk)"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Aloha Square (HelpDesk)"));
    }

    @Test
    public void theDashboardHeaderSetupLeavesTheGuestHeaderAsItIs() throws Exception {
        PublicActivity screen = AppDriver.guestArea();
        ViewGroup header = screen.findViewById(R.id.collapsing_toolbar_layout);
        // buildToolbarLayoutSetup returns a Runnable, run here by hand with the application
        // context cast to Config.
        DashboardFragment.buildToolbarLayoutSetup(screen, (Config) screen.getApplicationContext()).run();
        AppDriver.await(() -> true);
        // 2 is the child count the guest header must still have after the setup has run.
        assertEquals(2, header.getChildCount());
    }
}
