/*
 * Tests the private area's dashboard: the app bar with the user's name and a countdown to the next
 * lesson, the header carousel of social tiles, and the lesson list under it. Further tests open
 * the planning from the next lesson, and match the carousel's height to the drawer header on an
 * xhdpi screen. Others relaunch with the server stopped to read lessons from cache, and check that
 * a picture URL failing over https is not then requested over plain http. The last test runs its
 * own CampusServer on a copied data folder and edits the feed files between carousel rounds. It
 * checks that each tile then shows the new first post. assertTile and assertCountdown do the
 * waiting these checks need.
 */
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
import androidx.viewpager.widget.ViewPager;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.utils.AutoScrollViewPager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.CampusServer;

/** The dashboard and the "coming up" list, online and from the cache. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Holds the copied server data for socialTilesShowTheLatestPosts; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dashboardShowsUserNextLessonTilesAndComingUpLessons() throws Exception {
        Activity screen = AppDriver.privateArea();
        View appBar = screen.findViewById(R.id.app_bar);

        assertTrue(AppDriver.shows(appBar, "Camille Martin", "Next class"));
        // The countdown is checked against its allowed forms rather than a value, because it
        // depends on when the test runs.
        assertCountdown(appBar);
        // the carousel moves on by itself to the social tiles
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Waits until the toolbar title names one of the three feeds, which shows the carousel has
        // moved past the first page.
        assertTrue(AppDriver.await(() -> String.valueOf(toolbar.getTitle()).matches("Facebook|Twitter|YouTube")));

        View tabs = screen.findViewById(R.id.container);
        assertTrue(AppDriver.shows(tabs, "Algorithmique", "Salle 101", "M. Bernard", "Bases de données"));
        List<String> shown = AppDriver.texts(tabs);
        // Algorithmique must be listed before Bases de données.
        assertTrue(shown.indexOf("Algorithmique") < shown.indexOf("Bases de données"));
        // the day after, further down
        RecyclerView list = tabs.findViewById(R.id.recycler_view);
        // The last item is off screen at first, and scrolling to it lays out the next day's
        // lessons.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppDriver.shows(tabs, "Anglais", "Salle 12"));
    }

    @Test
    public void nextLessonOpensThePlanningOnItsDay() throws Exception {
        Activity screen = AppDriver.privateArea();
        View appBar = screen.findViewById(R.id.app_bar);
        assertCountdown(appBar);

        // Tapping the next-lesson item swaps the header for the calendar picker.
        appBar.findViewById(R.id.dashboard_first_item).performClick();

        ViewGroup header = screen.findViewById(R.id.collapsing_toolbar_layout);
        assertTrue(AppDriver.await(() -> header.getChildAt(0) instanceof CalendarPickerViewPager));
        assertTrue(AppDriver.shows(screen.findViewById(R.id.container), "Algorithmique", "Bases de données"));
        // The planning shows only that lesson's day, so the next day's Anglais is absent.
        assertFalse(AppDriver.texts(screen.findViewById(R.id.container)).contains("Anglais"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theHeaderCarouselIsAsHighAsTheDrawerHeaderOnADenseScreen() throws Exception {
        PrivateActivity screen = AppDriver.privateArea();
        ViewGroup header = screen.findViewById(R.id.collapsing_toolbar_layout);
        assertTrue(AppDriver.await(() -> header.getChildAt(0) instanceof AutoScrollViewPager));
        // On xhdpi, the carousel's layout height must equal the drawer header's measured height in
        // pixels.
        assertEquals(screen.navigationView.getHeaderView(0).getHeight(), header.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void serverDownShowsCachedLessonsWithLastUpdate() throws Exception {
        AppDriver.privateArea();
        driver.server.stop();

        // Relaunching with the server down makes the lessons come from the cache, labelled with
        // the last update.
        Activity screen = PlanningSteps.relaunch();

        assertTrue(AppDriver.shows(screen.findViewById(R.id.container), "Last update:", "Algorithmique"));
        assertCountdown(screen.findViewById(R.id.app_bar));
    }

    @Test
    public void pictureWhoseHttpsLoadFailsIsNotFetchedOverHttp() throws Exception {
        AppDriver.privateArea();
        // a picture host that does not answer https: each connection's first bytes are kept
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        // Port 0 picks a free port on loopback, and a backlog of 10 lets several connections queue
        // while one is read.
        try (ServerSocket host = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket socket = host.accept()) {
                        // Keeps the first four bytes of each connection: a plain http request
                        // begins with "GET ", while a TLS handshake begins with a binary record
                        // header.
                        received.add(new String(socket.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
                    } catch (IOException closed) {
                        // Closing the server socket at the end of the try block makes accept
                        // throw, which ends the thread.
                        return;
                    }
                }
            });
            accept.start();
            // Points the stored user picture at the silent host over https.
            RuntimeEnvironment.getApplication().getSharedPreferences("PREF_USER", 0).edit()
                    .putString("PREF_USER_PICTURE", "https://127.0.0.1:" + host.getLocalPort() + "/uploads/me.png").commit();

            PlanningSteps.relaunch();

            // First the test waits for any connection, the https attempt; then the wait for "GET "
            // must fail, so no plain http request followed.
            assertTrue(AppDriver.await(() -> !received.isEmpty()));
            assertFalse(AppDriver.await(() -> received.contains("GET ")));
        }
    }

    @Test
    public void socialTilesShowTheLatestPosts() throws Exception {
        // A copy, so the edits below leave the shared data folder untouched.
        File data = PlanningSteps.dataCopy(folder.getRoot());
        CampusServer server = new CampusServer(0, data);
        // Points the app at this server through the campus.server property before the private area
        // opens.
        System.setProperty("campus.server", server.url());
        try {
            // each feed's first post has a picture (which the server does not have, so the tile shows its text)
            String picture = "\"picture\": \"" + server.url() + "/uploads/none.png\"";
            for (String feed : new String[] {"facebook", "twitter", "youtube"}) {
                // Only the first empty picture in each file is replaced, because edit uses
                // replaceFirst.
                edit(data, feed, "\"picture\": \"\"", picture);
            }
            ViewGroup header = AppDriver.privateArea().findViewById(R.id.collapsing_toolbar_layout);
            assertTrue(AppDriver.await(() -> header.getChildAt(0) instanceof ViewPager));
            ViewPager carousel = (ViewPager) header.getChildAt(0);
            // The carousel cycles through four pages, and round is the start of the current cycle;
            // for example, item 9 gives 9 - 9 % 4 = 8, and pages round + 1 to round + 3 are the
            // three feeds.
            int round = carousel.getCurrentItem() - carousel.getCurrentItem() % 4;
            assertTile(carousel, round + 1, "Portes ouvertes samedi #campus");
            assertTile(carousel, round + 2, "Bienvenue aux nouveaux étudiants @campus #rentree");
            assertTile(carousel, round + 3, "Visite du campus");

            // the first posts change; the carousel's next round fetches the feeds again
            edit(data, "facebook", "Portes ouvertes samedi #campus", "Forum des entreprises mardi");
            edit(data, "twitter", "Bienvenue aux nouveaux étudiants @campus #rentree", "Inscriptions ouvertes");
            edit(data, "youtube", "Visite du campus", "Journée portes ouvertes");
            // Pages round + 5 to round + 7 are the same tiles one cycle on, reached after the
            // files changed, so they show the new posts.
            assertTile(carousel, round + 5, "Forum des entreprises mardi");
            assertTile(carousel, round + 6, "Inscriptions ouvertes");
            assertTile(carousel, round + 7, "Journée portes ouvertes");
        } finally {
            server.stop();
        }
    }

    private static void edit(File data, String feed, String text, String replacement) throws Exception {
        File file = new File(data, feed + ".json");
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Pattern.quote and Matcher.quoteReplacement make the text and its replacement literal, so
        // # or $ are not read as regex syntax.
        Files.write(file.toPath(), json.replaceFirst(Pattern.quote(text), Matcher.quoteReplacement(replacement)).getBytes(StandardCharsets.UTF_8));
    }

    /** Turns the carousel to the page and waits until its tile shows the text. */
    private static void assertTile(ViewPager carousel, int position, String text) throws InterruptedException {
        // Jumps to the page without animation.
        carousel.setCurrentItem(position, false);
        // A one-element array lets the lambda hand the found page back out.
        View[] page = new View[1];
        assertTrue(AppDriver.await(() -> {
            for (int i = 0; i < carousel.getChildCount(); i++) {
                // The current page is the child whose left edge equals the scroll offset; width >
                // 0 waits for layout, and the item check waits for setCurrentItem to apply.
                if (carousel.getWidth() > 0 && carousel.getCurrentItem() == position
                        && carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
                    page[0] = carousel.getChildAt(i);
                }
            }
            return page[0] != null;
        }));
        TextView tile = page[0].findViewById(R.id.tile_text);
        // The message is built before the wait, so on failure it reports the tile's text as it was
        // when waiting began.
        assertTrue("tile shows " + tile.getText() + ", expected " + text,
                AppDriver.await(() -> text.contentEquals(tile.getText())));
    }

    /** The time to the next lesson: "> 1min", "N min", "N h" or "~N d". */
    private static void assertCountdown(View appBar) throws InterruptedException {
        // Waits for the item to exist and for its text to match one of the forms, such as "12min"
        // or "~3d".
        assertTrue("next lesson", AppDriver.await(() -> appBar.findViewById(R.id.dashboard_first_item) != null
                && ((TextView) appBar.findViewById(R.id.dashboard_first_item)).getText().toString()
                        .matches("> 1min|\\d+min|\\d+h|~\\d+d")));
    }
}
