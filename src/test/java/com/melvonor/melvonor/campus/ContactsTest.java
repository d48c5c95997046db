/*
 * Opens the contact drawer item from the guest area and checks the first card's texts. It then
 * taps the first page view held by the card pager and checks the detail screen that opens: its
 * toolbar title and its floor, mail and hours rows.
 */
package com.melvonor.melvonor.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.endpoint.contactmap.ContactDetailActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact cards over the (undrawn) map, and a card's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void contactCardOpensItsDetailRows() throws Exception {
        // Starts from the guest area, so no login is needed to reach the contacts.
        Activity area = CampusSteps.guest();
        AppDriver.openDrawerItem(area, R.id.nav_contact);

        assertEquals("Contact", area.getTitle().toString());
        assertTrue(CampusSteps.texts(area).containsAll(Arrays.asList("Aloha Square", "Ground floor")));

        ViewPager cards = CampusSteps.shown(area, R.id.viewpager_contact);
        // This is the pager's first child view, which need not be the adapter's first page.
        // `CampusSteps.tap` waits 300 ms before clicking so the list's double-tap guard accepts
        // it.
        CampusSteps.tap(cards.getChildAt(0));
        Activity detail = AppDriver.next(ContactDetailActivity.class);

        // The detail screen's title is read from its toolbar, not from the activity title used
        // above.
        assertEquals("Contact", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(CampusSteps.texts(detail).containsAll(
                Arrays.asList("Ground floor", "contact@campus.example", "Mon-Fri 9:00-17:00")));
    }
}
