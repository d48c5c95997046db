/*
 * Drives the campus map screen under Robolectric from a guest or private area. Each screen test
 * opens the plan drawer item and waits for the places to load. It then moves through the bottom
 * sheet by tapping rows of its list, checking the sheet title at each level. The search tests
 * expand the toolbar's search action, type a query without submitting it and tap rows of the
 * search list. The indoor-plan tests follow the inner-plan button into `ImageActivity`, and one
 * test checks `Plan` equality with no screen at all.
 */
package com.melvonor.melvonor.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.endpoint.appschomap.ImageActivity;
import com.melvonor.melvonor.endpoint.appschomap.PinView;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campus map's bottom sheet over the places of GET locations (Play services absent: no map drawn). */
@RunWith(RobolectricTestRunner.class)
public class CampusMapTest {

    /**
     * JUnit builds a new instance of the class for each test, so every test gets its own
     * `AppDriver` rule.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Returns only once "Bibliothèque" is among the trimmed texts, so callers can read the loaded
     * bottom sheet straight away; it hands back the same activity so it can wrap `privateArea()`
     * or `guest()` inline.
     */
    private static Activity map(Activity area) throws InterruptedException {
        AppDriver.openDrawerItem(area, R.id.nav_plan);
        AppDriver.await(() -> CampusSteps.texts(area).contains("Bibliothèque"));
        return area;
    }

    /**
     * `shown` skips hidden views with the same id, so a title left on an earlier drawer page is
     * never read; if no shown view has that id, `getText()` throws a NullPointerException.
     */
    private static String title(Activity area) {
        return ((TextView) CampusSteps.shown(area, R.id.title_bottom_sheet)).getText().toString();
    }

    /**
     * A RecyclerView only holds view holders for laid-out rows, so the list is scrolled first and
     * the lookup is awaited until it stops returning null. The tap goes to the row's
     * `linear_location` child and passes through `CampusSteps.tap` and its 300 ms wait.
     */
    private static void tapRow(Activity area, int listId, int position) throws InterruptedException {
        RecyclerView list = CampusSteps.shown(area, listId);
        list.scrollToPosition(position);
        AppDriver.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        CampusSteps.tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linear_location));
    }

    /**
     * Walks Campus, then Bâtiment A, then Amphi A; asks for directions from the detail row; then
     * checks that one back press climbs a single level.
     */
    @Test
    public void studentBrowsesToAPlaceAndAsksForDirections() throws Exception {
        Activity area = map(AppDriver.privateArea());
        assertEquals("Map", area.getTitle().toString());
        assertEquals("Campus", title(area));
        assertTrue(CampusSteps.texts(area).containsAll(Arrays.asList("Bâtiment A (1)", "Bibliothèque", "Ouverte de 8h à 20h")));

        tapRow(area, R.id.recycler_bottom_sheet, 0);
        assertEquals("Bâtiment A", title(area));
        assertTrue(CampusSteps.texts(area).containsAll(Arrays.asList("Accueil et amphithéâtres", "Amphi A", "300 places")));

        tapRow(area, R.id.recycler_bottom_sheet, 0);
        assertEquals("Amphi A", title(area));
        RecyclerView detail = CampusSteps.shown(area, R.id.recycler_bottom_sheet);
        // Clicked directly with `performClick`, so there is no 300 ms pause here, unlike `tapRow`.
        detail.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.direction).performClick();
        // Robolectric's shadow application records each started activity intent; this takes the
        // next one, which must be a view intent whose data carries Amphi A's destination
        // coordinates 48.1281,-1.6929.
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=48.1281,-1.6929", directions.getDataString());

        // The key goes straight to the activity's `onKeyDown`; the sheet must pop back to the
        // building rather than leave the map.
        area.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.await(() -> true);
        assertEquals("Bâtiment A", title(area));
    }

    /**
     * "amphi" in lower case must match "Amphi A", and "bibliotheque" with no accent must match
     * "Bibliothèque"; in between, collapsing the search must restore the top-level places.
     */
    @Test
    public void searchMatchesWithoutAccentsAndClosingItReturnsToThePlaces() throws Exception {
        Activity area = map(CampusSteps.guest());
        MenuItem search = ((Toolbar) area.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();

        search.expandActionView();
        // Passing false to `setQuery` does not submit, so the list filters on the text change
        // alone.
        searchView.setQuery("amphi", false);
        AppDriver.await(() -> true);
        assertTrue(CampusSteps.texts(area).contains("Amphi A"));
        assertFalse(CampusSteps.texts(area).contains("Bibliothèque"));
        search.collapseActionView();
        AppDriver.await(() -> true);
        // Null means neither the search nor closing it started any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Campus", title(area));
        // Null here only says no shown view has this id; a hidden search list would still pass.
        assertNull(CampusSteps.shown(area, R.id.recycler_search));
        assertTrue(CampusSteps.texts(area).containsAll(Arrays.asList("Bâtiment A (1)", "Bibliothèque")));

        search.expandActionView();
        searchView.setQuery("bibliotheque", false);
        AppDriver.await(() -> true);
        assertFalse(CampusSteps.texts(area).contains("Amphi A"));
        tapRow(area, R.id.recycler_search, 0);
        assertEquals("Bibliothèque", title(area));
        assertTrue(CampusSteps.texts(area).contains("Ouverte de 8h à 20h"));
    }

    /**
     * The query keeps its accent, and the single result row must open in the sheet with its
     * opening hours.
     */
    @Test
    public void anAccentedSearchFindsAPlaceWithoutCoordinatesThatThenOpens() throws Exception {
        Activity area = map(CampusSteps.guest());
        MenuItem search = ((Toolbar) area.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("cafétéria", false);
        AppDriver.await(() -> true);
        assertFalse(CampusSteps.texts(area).contains("Bibliothèque"));
        tapRow(area, R.id.recycler_search, 0);
        assertEquals("Cafétéria", title(area));
        assertTrue(CampusSteps.texts(area).contains("Ouverte de 11h à 14h"));
    }

    /**
     * The two plans differ only in their second and third constructor arguments, which is enough
     * to make them unequal; a plan built with identical arguments is equal.
     */
    @Test
    public void placesWithTheSameTitleAndPinButOtherCoordinatesDiffer() {
        Plan hall = new Plan("Hall", "48.1", "-1.6", null, "", null, -1, -1, null, false);
        Plan other = new Plan("Hall", "48.2", "-1.7", null, "", null, -1, -1, null, false);
        assertNotEquals(hall, other);
        assertEquals(hall, new Plan("Hall", "48.1", "-1.6", null, "", null, -1, -1, null, false));
    }

    /**
     * Taps the sheet row at `position` and requires the inner-plan button to be visible;
     * `findViewById` finds the button whether or not it is shown. It then clicks the button and
     * returns the `ImageActivity` that `AppDriver.next` yields.
     */
    private static Activity innerPlan(Activity area, int position) throws InterruptedException {
        tapRow(area, R.id.recycler_bottom_sheet, position);
        View innerPlan = area.findViewById(R.id.inner_plan);
        assertEquals(View.VISIBLE, innerPlan.getVisibility());
        innerPlan.performClick();
        return AppDriver.next(ImageActivity.class);
    }

    @Test
    public void indoorPlanShowsThePlanWithThePlacePinned() throws Exception {
        // Row 1 of the top level is the library; its plan comes through the "url" extra as a
        // relative path.
        Activity image = innerPlan(map(CampusSteps.guest()), 1);
        assertEquals("/uploads/plan-bibliotheque.png", image.getIntent().getStringExtra("url"));
        assertEquals("Bibliothèque", image.getTitle().toString());
        PinView plan = image.findViewById(R.id.img_test);
        // The pin stays null until it is set, so it is awaited before its point (120, 80) and the
        // source width of 240 are compared.
        assertTrue(AppDriver.await(() -> plan.getPin() != null));
        assertEquals(new PointF(120, 80), plan.getPin());
        assertEquals(240, plan.getSWidth());
        assertEquals(View.GONE, image.findViewById(R.id.progress_img).getVisibility());
        assertFalse(CampusSteps.texts(image).contains("Map unavailable"));
    }

    @Test
    public void indoorPlanThatTheServerDoesNotHoldSaysTheMapIsUnavailable() throws Exception {
        // Row 2 is the gym, whose plan image the test server does not hold: the screen must say so
        // and set no pin.
        Activity image = innerPlan(map(CampusSteps.guest()), 2);
        assertEquals("Gymnase", image.getTitle().toString());
        assertTrue(AppDriver.await(() -> CampusSteps.texts(image).contains("Map unavailable")));
        assertNull(((PinView) image.findViewById(R.id.img_test)).getPin());
    }

    /**
     * With the network off and nothing cached, the sheet title carries the offline message, and
     * both search and the inner-plan button are withheld.
     */
    @Test
    public void offlineWithNothingCachedSaysSoAndHidesSearch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is set before the guest area and the map are created, so the map reads the network
        // as down from the moment it loads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Activity area = CampusSteps.guest();
        AppDriver.openDrawerItem(area, R.id.nav_plan);

        assertTrue(AppDriver.await(() -> "No internet connection".equals(title(area))));
        assertFalse(((Toolbar) area.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        // nor is the indoor-plan button offered (with no place selected, tapping it crashed)
        assertNull(CampusSteps.shown(area, R.id.inner_plan));
    }
}
