package com.melvonor.melvonor.campus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.RuntimeEnvironment;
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
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity screen = next();
        while (screen.isFinishing()) {
            screen = next();
        }
        if (screen.findViewById(R.id.close_button) != null) {
            screen.findViewById(R.id.close_button).performClick();
            screen = next();
        }
        ((EditText) screen.findViewById(R.id.login_id)).setText("student");
        ((EditText) screen.findViewById(R.id.login_password)).setText("campus2026");
        screen.findViewById(R.id.login_button).performClick();
        Dialog[] terms = new Dialog[1];
        AppDriver.await(() -> (terms[0] = ShadowDialog.getLatestDialog()) != null && terms[0].isShowing());
        ((AlertDialog) terms[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = next();
        if (!(screen instanceof PrivateActivity)) {
            throw new AssertionError("login ended on " + screen);
        }
        AppDriver.await(() -> true);
        return screen;
    }

    /** The next activity started (AppDriver.follow would first wait its 15 s on screens that wait for the user). */
    static Activity next() throws InterruptedException {
        Intent[] next = new Intent[1];
        AppDriver.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return AppDriver.start(next[0]);
    }

    /** The shown view with this id (pages of an earlier drawer item may still hold views with the same ids). */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T shown(Activity screen, int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }

    /** The texts shown, without the blank lines that HTML paragraphs leave at their ends. */
    static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (String text : AppDriver.texts(screen)) {
            texts.add(text.trim());
        }
        return texts;
    }

    /** A user's tap comes well after the 300 ms that the lists' double-tap guards ignore. */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(300);
        view.performClick();
        AppDriver.await(() -> true);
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
