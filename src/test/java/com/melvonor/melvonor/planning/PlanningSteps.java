package com.melvonor.melvonor.planning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobParameters;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.jobs.JobSchedule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;

import org.robolectric.Robolectric;

/** The user's steps shared by the dashboard, planning and notification tests. */
final class PlanningSteps {

    private PlanningSteps() {
    }

    /** The app opened again from its launcher, as a logged-in user does. */
    static Activity relaunch() throws InterruptedException {
        // setup() takes the activity through create, start and resume, as a launch from the
        // launcher does.
        return AppDriver.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** A copy of the stand-in's data for a test to change. */
    static File dataCopy(File dir) throws IOException {
        // A relative path, so the tests must run with the project root as working directory.
        File source = new File("stubs/server/data");
        // Files.walk lists a folder before its contents, so each folder exists before its files
        // are copied in; the first entry is the source itself and maps to dir.
        for (File file : Files.walk(source.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
            File target = new File(dir, source.toPath().relativize(file.toPath()).toString());
            if (file.isDirectory()) {
                target.mkdirs();
            } else {
                // Replacing lets the copy go into a folder that already holds files of the same
                // names.
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /** Starts the scheduled job id 1 as JobScheduler would. */
    static JobSchedule startPlanningJob() {
        JobSchedule job = Robolectric.buildService(JobSchedule.class).create().get();
        // The third argument is the job id, 1; the extras are empty bundles and the other fields
        // stay null, false or 0.
        job.onStartJob(new JobParameters(null, null, 1, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null));
        return job;
    }

    /** Runs the job id 1 until it reports it is finished. */
    static void runPlanningJob() throws InterruptedException {
        JobSchedule job = startPlanningJob();
        assertTrue("job finished", AppDriver.await(() -> shadowOf(job).getIsJobFinished()));
    }

    /** "yyyy-MM-dd" of today plus days, as the stand-in writes ${day+N}. */
    static String day(int days) {
        // Uses the same clock and zone as the server's ${day+N}, so both agree unless a test
        // crosses midnight; day(1) on the last day of a month gives the 1st of the next.
        return LocalDate.now().plusDays(days).toString();
    }
}
