package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.appschov2.escrennes.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The user's steps through onboarding and a recreated screen, shared by the shell tests (the others are in AppDriver). */
final class ShellSteps {

    private ShellSteps() {
    }

    /** Waits for the next activity the app starts and starts it, keeping the controller that follows it through its recreation. */
    static <T extends Activity> ActivityController<T> nextController(Class<T> expected) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("nothing started, expected " + expected.getSimpleName(),
                AppDriver.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Returning the controller lets tests pause, resume or recreate this same screen.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The view of the onboarding page the pager shows. */
    static View onboardingPage(Activity onboarding) {
        ViewPager pager = onboarding.findViewById(R.id.container);
        // Asking the adapter for the current position gives the fragment of the page on screen,
        // whose view holds that page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }
}
