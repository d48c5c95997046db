/*
 * Robolectric tests that drive the planning screen through AppDriver, with lesson data served by
 * the server that the driver rule holds. Each calendar test reaches the private area, opens the
 * planning drawer item and calls pick to tap the cell for today plus N days. It then checks which
 * lesson texts the container shows. PlanningSteps.day(n) supplies that day as a yyyy-MM-dd string,
 * and the tests reuse it both to find the cell and to build the expected detail date.
 */
package com.melvonor.melvonor.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.gouvinb.calendarview.CalendarCellView;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.melvonor.gouvinb.dayview.DayViewEvent;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.endpoint.planning.PlanningDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The planning calendar, the lesson detail, and the planning from the cache when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class PlanningTest {

    /**
     * JUnit runs AppDriver as a rule around each test; its server field is what the offline test
     * stops.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void pickedDayShowsItsLessons() throws Exception {
        Activity screen = openPlanning();
        View list = screen.findViewById(R.id.container);
        // Before any pick the container shows the empty message; the days picked below are today
        // plus 2, then today plus 1.
        assertTrue(AppDriver.shows(list, "No lesson"));

        CalendarCellView cell = pick(screen, 2);
        assertTrue(AppDriver.shows(list, "Anglais", "Salle 12"));
        assertFalse(AppDriver.texts(list).contains("Algorithmique"));
        // the selected day's number stays readable on its mark
        int mark = ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
        assertNotEquals(mark, cell.getDayOfMonthTextView().getCurrentTextColor());

        // Picking a second day replaces the list rather than adding to it, so the first day's
        // lesson must be gone.
        pick(screen, 1);
        assertTrue(AppDriver.shows(list, "Algorithmique", "Bases de données"));
        assertFalse(AppDriver.texts(list).contains("Anglais"));
    }

    @Test
    public void lessonCardOpensItsDetail() throws Exception {
        Activity screen = openPlanning();
        pick(screen, 1);
        assertTrue(AppDriver.shows(screen.findViewById(R.id.container), "Bases de données"));

        Thread.sleep(500); // a card ignores taps in the first 500 ms of its list
        AppDriver.tap(screen.findViewById(R.id.container), "Bases de données");
        // The class assertion below is what proves that the tap opened the detail screen and not
        // some other activity.
        Activity detail = AppDriver.follow(screen);

        assertEquals(PlanningDetailActivity.class, detail.getClass());
        // The yyyy-MM-dd day is parsed and rewritten as weekday, day, month name and year in the
        // default locale, the form the detail screen must show.
        String day = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd").parse(PlanningSteps.day(1)));
        assertTrue(AppDriver.shows(detail.getWindow().getDecorView(),
                "Bases de données", day, "Salle 204", "Mme Petit"));
    }

    @Test
    public void serverDownShowsCachedPlanningAndTellsSo() throws Exception {
        // The private area is reached while the server still answers, and only then is it stopped,
        // so the lessons shown afterwards cannot come from a new request.
        AppDriver.privateArea();
        driver.server.stop();

        Activity screen = PlanningSteps.relaunch();
        AppDriver.openDrawerItem(screen, R.id.nav_planning);
        pick(screen, 1);

        assertTrue(AppDriver.shows(screen.findViewById(R.id.container), "Algorithmique", "Bases de données"));
        // The offline notice is looked for in the whole window, not only in the lesson container.
        assertTrue(AppDriver.shows(screen.getWindow().getDecorView(), "No internet connection"));
    }

    /**
     * Passes only if writeObject throws nothing, so a field that cannot be serialized in an event
     * built with no arguments would fail it.
     */
    @Test
    public void dayViewEventWithoutTagSerializes() throws Exception {
        // an event built with no arguments, as its class allows
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new DayViewEvent());
    }

    private static Activity openPlanning() throws InterruptedException {
        Activity screen = AppDriver.privateArea();
        AppDriver.openDrawerItem(screen, R.id.nav_planning);
        return screen;
    }

    /** Taps the calendar cell of today plus days (the month pages next to the shown one are built). */
    private static CalendarCellView pick(Activity screen, int days) throws Exception {
        // Removing the dashes turns the yyyy-MM-dd day into the yyyyMMdd form that dayKey gives
        // for a cell's date.
        String key = PlanningSteps.day(days).replace("-", "");
        SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
        ViewGroup header = screen.findViewById(R.id.collapsing_toolbar_layout);
        // A one-element array lets the lambda hand the matching cell back, since it cannot assign
        // a local variable.
        CalendarCellView[] found = new CalendarCellView[1];
        // The lookup is passed to AppDriver.await as a condition; if await returns false, the test
        // fails with the day key in its message.
        assertTrue("calendar day " + key, AppDriver.await(() -> {
            // Until the calendar pager is the header's first child, the condition reports not
            // found.
            if (!(header.getChildAt(0) instanceof CalendarPickerViewPager)) {
                return false;
            }
            ViewGroup calendar = (ViewGroup) header.getChildAt(0);
            for (int i = 0; i < calendar.getChildCount(); i++) {
                // Each month page carries its list of cells as its tag, and each cell carries its
                // Date as its tag.
                for (CalendarCellView cell : (List<CalendarCellView>) calendar.getChildAt(i).getTag()) {
                    // A date can also appear as a padding cell on a neighbouring month's page;
                    // isCurrentMonth keeps only the cell that belongs to its own month.
                    if (cell.isCurrentMonth() && dayKey.format((Date) cell.getTag()).equals(key)) {
                        found[0] = cell;
                        return true;
                    }
                }
            }
            return false;
        }));
        // found[0] is set here because await only returned true after the condition stored it.
        found[0].performClick();
        return found[0];
    }
}
