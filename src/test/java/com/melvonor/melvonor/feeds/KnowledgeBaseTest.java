package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.endpoint.categories.HomeDetailActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guest area's "About" lists the knowledge base from the server and opens a category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: every row of these short lists is laid out
public class KnowledgeBaseTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void aboutListsCategoriesAndOpensOne() throws Exception {
        // The guest area loads the knowledge base from the test server.
        PublicActivity screen = AppDriver.guestArea();
        FeedSteps.awaitShown(screen, "The school", "One school, two campuses.", "Admissions");
        List<String> shown = AppDriver.texts(screen);
        assertFalse(AppDriver.allShown(shown, "L'école")); // the device language's translation only
        assertFalse(AppDriver.allShown(shown, "Internships")); // visibility "private": not for a guest

        Thread.sleep(600); // the cards ignore taps in their first 500 ms
        AppDriver.tap(screen.getWindow().getDecorView(), "Admissions");
        Activity detail = AppDriver.next(HomeDetailActivity.class);
        FeedSteps.awaitShown(detail, "Admissions", "Apply online.");
    }

    @Test
    public void serverDownShowsTheCachedCategories() throws Exception {
        PublicActivity screen = AppDriver.guestArea();
        FeedSteps.awaitShown(screen, "Admissions");
        // The server goes down only after a first load, so the categories can come only from the
        // cache.
        driver.server.stop();

        // Switching to another item and back rebuilds the page, which then reads the cache and
        // shows "Last update".
        AppDriver.openDrawerItem(screen, R.id.nav_campus);
        AppDriver.openDrawerItem(screen, R.id.nav_home);
        FeedSteps.awaitShown(screen, "Last update", "The school", "Admissions");
    }
}
