package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;

import com.melvonor.appschov2.escrennes.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27 settings, from the private and the guest drawers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String VERSION = "3.1.74-bd6940e252-release - 6553";

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void settingsShowTheTermsAndCopyTheVersion() throws Exception {
        PrivateActivity screen = (PrivateActivity) ShellSteps.privateArea();
        screen.navigationView.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Activity settings = ShellSteps.next(PreferencesActivity.class);

        List<String> texts = AppDriver.texts(settings);
        assertTrue(texts.toString(), texts.contains("Terms of use"));
        assertTrue(texts.toString(), texts.contains(VERSION));
        assertFalse(texts.toString(), texts.contains("Crash test"));

        ((PreferencesActivity.SettingsFragment) ((PreferencesActivity) settings).getSupportFragmentManager()
                .getFragments().get(0)).findPreference("app_version").performClick();
        ClipboardManager clipboard = settings.getSystemService(ClipboardManager.class);
        assertEquals("Version - " + VERSION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void guestSettingsHaveNoTerms() throws Exception {
        ShellSteps.loginScreen().findViewById(R.id.login_guest_button).performClick();
        PublicActivity screen = (PublicActivity) ShellSteps.next(PublicActivity.class);
        screen.navigationView.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        List<String> texts = AppDriver.texts(ShellSteps.next(PreferencesActivity.class));
        assertTrue(texts.toString(), texts.contains(VERSION));
        assertFalse(texts.toString(), texts.contains("Terms of use"));
    }
}
