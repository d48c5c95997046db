package com.melvonor.melvonor.campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.PublicActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The ways into the campus screens: as a guest, as the logged-in student, and the drawer. */
final class CampusSteps {

    private CampusSteps() {
    }

    /** The guest area, as the login screen's "continue without account" opens it. */
    static Activity guest() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(PublicActivity.class).setup().get();
        AppDriver.await(() -> true);
        return screen;
    }

    /** From the launcher through onboarding, the login screen and the terms to the private area. */
    static Activity student() throws InterruptedException {
        Activity screen = AppDriver.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        if (screen.findViewById(R.id.close_button) != null) {
            screen.findViewById(R.id.close_button).performClick();
            screen = AppDriver.follow(screen);
        }
        ((EditText) screen.findViewById(R.id.login_id)).setText("student");
        ((EditText) screen.findViewById(R.id.login_password)).setText("campus2026");
        screen.findViewById(R.id.login_button).performClick();
        Dialog[] terms = new Dialog[1];
        AppDriver.await(() -> (terms[0] = ShadowDialog.getLatestDialog()) != null && terms[0].isShowing());
        ((AlertDialog) terms[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = AppDriver.follow(screen);
        if (!(screen instanceof PrivateActivity)) {
            throw new AssertionError("login ended on " + screen);
        }
        return screen;
    }

    /** Picks a drawer item; the drawer's closing slide, which Robolectric does not animate, is ended at once. */
    static void open(Activity area, int item) throws InterruptedException {
        boolean guest = area instanceof PublicActivity;
        DrawerLayout drawer = area.findViewById(guest ? R.id.drawer_layout : R.id.drawer_layout_private);
        NavigationView navigation = area.findViewById(guest ? R.id.nav_view : R.id.nav_view_private);
        drawer.openDrawer(GravityCompat.START, false);
        navigation.getMenu().performIdentifierAction(item, 0);
        AppDriver.await(() -> true);
        drawer.closeDrawer(GravityCompat.START, false);
        AppDriver.await(() -> true);
    }
}
