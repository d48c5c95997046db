/*
 * Opens PreferencesActivity from both drawers. Private settings show the terms entry and the app
 * version, and clicking the version copies "Version - " plus its summary to the clipboard; they
 * have no "crash_test" preference. Guest settings have neither the terms text nor the "cgu"
 * preference. list() reaches the preference fragment as the activity's first fragment.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;

import androidx.preference.PreferenceFragmentCompat;

import com.melvonor.appschov2.escrennes.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, from the private and the guest drawers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The summary expected on the "app_version" preference for this test build.
     */
    private static final String VERSION = "3.1.74-bd6940e252-release - 6553";

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void settingsShowTheTermsAndCopyTheVersion() throws Exception {
        PrivateActivity screen = AppDriver.privateArea();
        AppDriver.openDrawerItem(screen, R.id.nav_setting);
        Activity settings = AppDriver.next(PreferencesActivity.class);

        assertTrue(AppDriver.texts(settings).contains("Terms of use"));
        PreferenceFragmentCompat list = list(settings);
        assertEquals(VERSION, list.findPreference("app_version").getSummary());
        // The build under test must not offer "crash_test".
        assertNull(list.findPreference("crash_test"));

        list.findPreference("app_version").performClick();
        ClipboardManager clipboard = settings.getSystemService(ClipboardManager.class);
        // The copied text is the summary with a "Version - " prefix.
        assertEquals("Version - " + VERSION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void guestSettingsHaveNoTerms() throws Exception {
        AppDriver.loginScreen().findViewById(R.id.login_guest_button).performClick();
        PublicActivity screen = (PublicActivity) AppDriver.next(PublicActivity.class);
        AppDriver.openDrawerItem(screen, R.id.nav_setting);
        Activity settings = AppDriver.next(PreferencesActivity.class);
        assertFalse(AppDriver.texts(settings).contains("Terms of use"));
        assertNull(list(settings).findPreference("cgu"));
    }

    private static PreferenceFragmentCompat list(Activity settings) {
        // Relies on the preference fragment being at index 0 of the fragment list.
        return (PreferenceFragmentCompat) ((PreferencesActivity) settings).getSupportFragmentManager().getFragments().get(0);
    }
}
