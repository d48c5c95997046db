package com.melvonor.melvonor.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.utils.AutoScrollViewPager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J7 dashboard and J8 "coming up" list, online and from the cache. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void dashboardShowsUserNextLessonTilesAndComingUpLessons() throws Exception {
        Activity screen = AppDriver.privateArea();
        View appBar = screen.findViewById(R.id.app_bar);

        assertTrue(AppDriver.shows(appBar, "Camille Martin", "Next class"));
        assertCountdown(appBar);
        // the carousel moves on by itself to the social tiles
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertTrue(AppDriver.await(() -> String.valueOf(toolbar.getTitle()).matches("Facebook|Twitter|YouTube")));

        View tabs = screen.findViewById(R.id.container);
        assertTrue(AppDriver.shows(tabs, "Algorithmique", "Salle 101", "M. Bernard", "Bases de données"));
        List<String> shown = AppDriver.texts(tabs);
        assertTrue(shown.indexOf("Algorithmique") < shown.indexOf("Bases de données"));
        // the day after, further down
        RecyclerView list = tabs.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppDriver.shows(tabs, "Anglais", "Salle 12"));
    }

    @Test
    public void nextLessonOpensThePlanningOnItsDay() throws Exception {
        Activity screen = AppDriver.privateArea();
        View appBar = screen.findViewById(R.id.app_bar);
        assertCountdown(appBar);

        appBar.findViewById(R.id.dashboard_first_item).performClick();

        ViewGroup header = screen.findViewById(R.id.collapsing_toolbar_layout);
        assertTrue(AppDriver.await(() -> header.getChildAt(0) instanceof CalendarPickerViewPager));
        assertTrue(AppDriver.shows(screen.findViewById(R.id.container), "Algorithmique", "Bases de données"));
        assertFalse(AppDriver.texts(screen.findViewById(R.id.container)).contains("Anglais"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theHeaderCarouselIsAsHighAsTheDrawerHeaderOnADenseScreen() throws Exception {
        PrivateActivity screen = AppDriver.privateArea();
        ViewGroup header = screen.findViewById(R.id.collapsing_toolbar_layout);
        assertTrue(AppDriver.await(() -> header.getChildAt(0) instanceof AutoScrollViewPager));
        assertEquals(screen.navigationView.getHeaderView(0).getHeight(), header.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void serverDownShowsCachedLessonsWithLastUpdate() throws Exception {
        AppDriver.privateArea();
        driver.server.stop();

        Activity screen = PlanningSteps.relaunch();

        assertTrue(AppDriver.shows(screen.findViewById(R.id.container), "Last update:", "Algorithmique"));
        assertCountdown(screen.findViewById(R.id.app_bar));
    }

    @Test
    public void pictureWhoseHttpsLoadFailsIsNotFetchedOverHttp() throws Exception {
        AppDriver.privateArea();
        // a picture host that does not answer https: each connection's first bytes are kept
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket host = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket socket = host.accept()) {
                        received.add(new String(socket.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            accept.start();
            RuntimeEnvironment.getApplication().getSharedPreferences("PREF_USER", 0).edit()
                    .putString("PREF_USER_PICTURE", "https://127.0.0.1:" + host.getLocalPort() + "/uploads/me.png").commit();

            PlanningSteps.relaunch();

            assertTrue(AppDriver.await(() -> !received.isEmpty()));
            assertFalse(AppDriver.await(() -> received.contains("GET ")));
        }
    }

    /** The time to the next lesson: "> 1min", "N min", "N h" or "~N d". */
    private static void assertCountdown(View appBar) throws InterruptedException {
        assertTrue("next lesson", AppDriver.await(() -> appBar.findViewById(R.id.dashboard_first_item) != null
                && ((TextView) appBar.findViewById(R.id.dashboard_first_item)).getText().toString()
                        .matches("> 1min|\\d+min|\\d+h|~\\d+d")));
    }
}
