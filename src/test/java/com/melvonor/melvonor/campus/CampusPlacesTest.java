/*
 * Opens the campus drawer item from the guest area and checks the list of places built into the
 * app. The first place's texts are checked as the list opens. The adapter must hold seven rows,
 * and scrolling to the last one must bring its texts on screen. Pull-to-refresh must stay
 * disabled.
 */
package com.melvonor.melvonor.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's campus item lists the places built into the app, with no network and no refresh. */
@RunWith(RobolectricTestRunner.class)
public class CampusPlacesTest {

    /**
     * Each test gets a fresh `AppDriver` rule, as JUnit makes a new instance of the class per
     * test.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void campusItemListsTheSevenPlaces() throws Exception {
        Activity area = CampusSteps.guest();
        AppDriver.openDrawerItem(area, R.id.nav_campus);

        assertEquals("Campus", area.getTitle().toString());
        assertTrue(CampusSteps.texts(area).containsAll(Arrays.asList(
                "Aloha Square (HelpDesk)", "Campus 1", "Help desk for students.", "Mon-Fri 9:00-17:00")));
        RecyclerView places = CampusSteps.shown(area, R.id.recycler_view);
        // Counted on the adapter rather than on the screen, since only the rows that are laid out
        // appear as views.
        assertEquals(7, places.getAdapter().getItemCount());
        // Position 6 is the last of the seven; its row is bound, and its texts shown, only after
        // the scroll, so the text is awaited.
        places.scrollToPosition(6);
        AppDriver.await(() -> CampusSteps.texts(area).contains("Welcome Desk"));
        assertTrue(CampusSteps.texts(area).containsAll(Arrays.asList(
                "Welcome Desk", "Information and reception.", "Mon-Fri 8:00-18:00")));
        SwipeRefreshLayout refresh = CampusSteps.shown(area, R.id.swipe_to_refresh);
        // The refresh layout is present on screen but disabled, as the list needs no fetch.
        assertFalse(refresh.isEnabled());
    }
}
