/*
 * Checks MainActivity's routing at start. On a fresh install it starts MelvonorService, which
 * moves to the foreground with a "Campus" notification channel and stops itself, then routes to
 * LoginActivity, onboarding and back to LoginActivity. With a stored session it routes to
 * PrivateActivity, which shows "Dashboard". The service intent is taken from Robolectric's record
 * of started services and the service is built from it by hand, since Robolectric records service
 * starts rather than running them.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.melvonor.melvonor.service.MelvonorService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/** Launch routing and the start-up foreground service. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void firstLaunchStartsTheServiceThenOnboardingThenTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService removes the intent from the record, so it is read only once.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(MelvonorService.class.getName(), serviceIntent.getComponent().getClassName());

        // the service promotes itself to the foreground, then stops at once
        MelvonorService service = Robolectric.buildService(MelvonorService.class, serviceIntent).create().get();
        ShadowService shadow = shadowOf(service);
        // True only once the service has called stopForeground after going to the foreground.
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
        // The channel must exist once onCreate has run.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Campus"));

        // On first launch LoginActivity comes first and opens onboarding. Closing onboarding then
        // starts a new LoginActivity.
        AppDriver.next(com.melvonor.melvonor.login.LoginActivity.class);
        Activity onboarding = AppDriver.next(com.melvonor.melvonor.onboarding.OnboardingActivity.class);
        onboarding.findViewById(com.melvonor.appschov2.escrennes.R.id.close_button).performClick();
        Activity login = AppDriver.next(com.melvonor.melvonor.login.LoginActivity.class);
        assertTrue(AppDriver.texts(login).contains("Continue without an account"));
    }

    @Test
    public void launchWhenLoggedInOpensThePrivateArea() throws Exception {
        // privateArea leaves a logged-in session behind, so the relaunch takes the logged-in
        // route.
        AppDriver.privateArea();
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity screen = AppDriver.next(PrivateActivity.class);
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("Dashboard"));
    }
}
