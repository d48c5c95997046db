package com.melvonor.melvonor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.melvonor.appschov2.escrennes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5 the guest area, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuestAreaTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void continuingWithoutAnAccountOpensThePublicSections() throws Exception {
        Activity login = AppDriver.loginScreen();
        login.findViewById(R.id.login_guest_button).performClick();
        PublicActivity screen = (PublicActivity) AppDriver.next(PublicActivity.class);

        Menu drawer = screen.navigationView.getMenu();
        assertNotNull(drawer.findItem(R.id.nav_campus));
        assertNull(drawer.findItem(R.id.nav_logout));
        // the default section is "About", the knowledge base from the server
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.await(() -> AppDriver.texts(screen).contains("The school")));

        AppDriver.openDrawerItem(screen, R.id.nav_campus);
        AppDriver.await(() -> AppDriver.texts(screen).contains("Aloha Square (HelpDesk)"));
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Aloha Square (HelpDesk)"));
    }
}
