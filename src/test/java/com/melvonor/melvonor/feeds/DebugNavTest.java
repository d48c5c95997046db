package com.melvonor.melvonor.feeds;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugNavTest {
    @Test
    public void nav() throws Exception {
        AppDriver driver = new AppDriver();
        PrivateActivity screen = FeedSteps.privateArea();
        int[] items = {R.id.nav_facebook, R.id.nav_messaging, R.id.nav_facebook};
        for (int item : items) {
            FeedSteps.openDrawerItem(screen, item);
            if (item == R.id.nav_messaging) driver.server.stop();
            long t0 = System.currentTimeMillis();
            AppDriver.await(() -> AppDriver.texts(screen).contains("No messages") && item == R.id.nav_messaging);
            System.out.println("DBG waited " + (System.currentTimeMillis() - t0));
            java.lang.reflect.Field f = com.melvonor.melvonor.BaseActivity.class.getDeclaredField("pendingTabSetup");
            f.setAccessible(true);
            System.out.println("DBG title=" + screen.getTitle() + " adapter=" + screen.getViewPager().getAdapter() + " count=" + screen.getViewPager().getAdapter().getCount()
                + " pending=" + f.get(screen) + " frags=" + screen.getSupportFragmentManager().getFragments() + " children=" + screen.getViewPager().getChildCount());
            System.out.println("DBG texts=" + AppDriver.texts(screen));
        }
        driver.stop();
    }
}
