package com.melvonor.melvonor.planning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.jobs.JobSchedule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The user's steps shared by the dashboard, planning and notification tests. */
final class PlanningSteps {

    private PlanningSteps() {
    }

    /** Launcher -> onboarding closed -> login as the test student -> terms accepted: the private area. */
    static Activity privateArea() throws InterruptedException {
        Activity screen = AppDriver.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        if (screen.findViewById(R.id.close_button) != null) {
            screen.findViewById(R.id.close_button).performClick();
            screen = AppDriver.follow(screen);
        }
        ((EditText) screen.findViewById(R.id.login_id)).setText("student");
        ((EditText) screen.findViewById(R.id.login_password)).setText("campus2026");
        screen.findViewById(R.id.login_button).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        return AppDriver.follow(screen);
    }

    /** The app opened again from its launcher, as a logged-in user does. */
    static Activity relaunch() throws InterruptedException {
        return AppDriver.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Opens the drawer and taps the item. */
    static void openDrawerItem(Activity activity, int itemId) throws InterruptedException {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_private);
        NavigationView nav = activity.findViewById(R.id.nav_view_private);
        drawer.openDrawer(Gravity.START, false);
        AppDriver.await(() -> drawer.isDrawerOpen(Gravity.START));
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the app closes the drawer animated; Robolectric draws no frames, so the slide is ended here
        drawer.closeDrawer(Gravity.START, false);
    }

    /** Runs the main looper until every text is (part of) a text shown under root. */
    static boolean shows(View root, String... texts) throws InterruptedException {
        return AppDriver.await(() -> {
            List<String> shown = AppDriver.texts(root);
            for (String text : texts) {
                if (shown.stream().noneMatch(s -> s.contains(text))) {
                    return false;
                }
            }
            return true;
        });
    }


    /** A copy of the stand-in's data for a test to change. */
    static File dataCopy(File dir) throws IOException {
        File source = new File("stubs/server/data");
        for (File file : Files.walk(source.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
            File target = new File(dir, source.toPath().relativize(file.toPath()).toString());
            if (file.isDirectory()) {
                target.mkdirs();
            } else {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /** Starts the scheduled job id 1 as JobScheduler would. */
    static JobSchedule startPlanningJob() {
        JobSchedule job = Robolectric.buildService(JobSchedule.class).create().get();
        job.onStartJob(new JobParameters(null, null, 1, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null));
        return job;
    }

    /** Runs the job id 1 until it reports it is finished. */
    static void runPlanningJob() throws InterruptedException {
        JobSchedule job = startPlanningJob();
        assertTrue("job finished", AppDriver.await(() -> shadowOf(job).getIsJobFinished()));
    }

    /** The dialog showing now, once it is up. */
    static android.app.Dialog dialog() throws InterruptedException {
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** "yyyy-MM-dd" of today plus days, as the stand-in writes ${day+N}. */
    static String day(int days) {
        return LocalDate.now().plusDays(days).toString();
    }
}
