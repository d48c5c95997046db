package com.melvonor.melvonor.campus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PublicActivity;

import org.robolectric.Robolectric;

/** The guest's way into the campus screens, and the views and texts that they show. */
final class CampusSteps {

    /**
     * Holds static steps only; never instantiated.
     */
    private CampusSteps() {
    }

    /** The guest area, as the login screen's "continue without account" opens it. */
    static Activity guest() throws InterruptedException {
        // setup runs the screen through create, start and resume, so it is ready to be driven.
        Activity screen = Robolectric.buildActivity(PublicActivity.class).setup().get();
        AppDriver.await(() -> true);
        return screen;
    }

    /** The shown view with this id (pages of an earlier drawer item may still hold views with the same ids). */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View view, int id) {
        // Depth-first, the first match wins; a match that is not shown is skipped, but its
        // children are still searched. Returns null when nothing matches.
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
        // The sleep is in real time, so the click lands after the 300 ms guard.
        Thread.sleep(300);
        view.performClick();
        AppDriver.await(() -> true);
    }
}
