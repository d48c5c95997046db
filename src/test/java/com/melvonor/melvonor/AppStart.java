/*
 * Drives the app from its launcher as far as system properties allow and records each screen it
 * stops on. On onboarding it walks the pages, ticking the choices in start.choices, then launches
 * again. On the login screen with start.login set, it submits that login and start.password,
 * accepts a showing terms dialog and waits for the private area. Each saved screen prints its
 * visible texts and is written as a PNG under target/screenshots, with any showing dialog saved
 * separately.
 */
package com.melvonor.melvonor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melvonor.appschov2.escrennes.R;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The README's start command: the app from its launcher to the screen it reaches, printed and saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void start() throws Exception {
        Activity screen = AppDriver.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        String login = System.getProperty("start.login");
        // Only onboarding has close_button; after its pages are saved, the launcher is started
        // afresh as a second start.
        if (screen.findViewById(R.id.close_button) != null) {
            save(onboarding(screen));
            System.out.println("Second start:");
            screen = AppDriver.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        }
        // Without start.login, the login screen is the final screen saved.
        if (login != null && screen.findViewById(R.id.login_button) != null) {
            save(screen);
            AppDriver.submit(screen, login, System.getProperty("start.password", ""));
            screen = AppDriver.follow(screen);
            Dialog terms = ShadowDialog.getLatestDialog();
            // With no dialog showing, screen stays the activity follow returned and is saved as
            // is.
            if (terms != null && terms.isShowing()) {
                save(screen);
                AppDriver.press(terms, android.R.id.button1);
                Activity area = AppDriver.next(PrivateActivity.class);
                // saved once the dashboard's next class shows, before its header carousel moves on
                AppDriver.await(() -> area.findViewById(R.id.dashboard_first_item) != null
                        && ((TextView) area.findViewById(R.id.dashboard_first_item)).length() > 0);
                screen = area;
            }
        }
        save(screen);
    }

    /** Goes through the onboarding pages, checking the choices named in start.choices (comma-separated), to the screen after. */
    private static Activity onboarding(Activity screen) throws Exception {
        ViewPager pager = screen.findViewById(R.id.container);
        // When the property is unset the list is [""], which matches nothing because texts keeps
        // only non-empty strings.
        List<String> choices = Arrays.asList(System.getProperty("start.choices", "").split(","));
        // Loops until a start_button press finishes the activity.
        while (!screen.isFinishing()) {
            View page = ShellSteps.onboardingPage(screen);
            // Waits out the page's loader, if it has one, so fetched choices are listed before
            // matching.
            AppDriver.await(() -> page.findViewById(R.id.content_loader) == null || !page.findViewById(R.id.content_loader).isShown());
            for (String text : AppDriver.texts(page)) {
                if (choices.contains(text)) {
                    // tap clicks the text's nearest clickable ancestor, so the whole choice row
                    // toggles.
                    AppDriver.tap(page, text);
                }
            }
            System.out.println("Onboarding page " + (pager.getCurrentItem() + 1) + ":");
            save(screen.getWindow(), page, "OnboardingActivity-" + (pager.getCurrentItem() + 1));
            screen.findViewById(R.id.start_button).performClick();
        }
        return AppDriver.follow(screen);
    }

    private static void save(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        save(screen.getWindow(), screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            save(dialog.getWindow(), dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-dialog");
        }
    }

    private static void save(Window window, View shown, String name) throws Exception {
        // The image is always the whole window, while only the texts under shown are printed; for
        // an onboarding page that is the page alone.
        View root = window.getDecorView();
        for (String text : AppDriver.texts(shown)) {
            System.out.println("  " + text);
        }
        // createBitmap throws if the decor view has not been laid out and its width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use; a file of the same name is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Saved " + out);
    }
}
