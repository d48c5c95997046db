/*
 * Tests the planning job against a CampusServer on a free port with a per-test copy of the data,
 * so a test can rewrite the student's planning file between runs. The first test checks that the
 * job is scheduled and that a first run posts nothing. After a lesson is moved and another
 * replaced, it checks for a notification whose intent opens DialogActivity with the change and
 * leaves a badge. The second test sets the accepted terms version to 0, so the job posts a terms
 * notification instead of syncing. The third opens DialogActivity directly with a lesson a year
 * ahead and checks that the heading shows that date's year.
 */
package com.melvonor.melvonor.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.endpoint.planning.job.ObjectPlanningUpdate;
import com.melvonor.melvonor.jobs.JobSchedule;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.helpers.PlanningTabHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CampusServer;

/** The background job (JobScheduler id 1) that notices planning changes. */
@RunWith(RobolectricTestRunner.class)
public class PlanningChangeJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final AppDriver driver = new AppDriver();
    /**
     * Started fresh for each test in setUp and stopped in tearDown.
     */
    private CampusServer server;
    /**
     * The copy's planning file, which a test rewrites to change what the server returns.
     */
    private File planning;

    @Before
    public void setUp() throws Exception {
        File data = PlanningSteps.dataCopy(folder.getRoot());
        planning = new File(data, "planning/student.json");
        // Port 0 takes a free port, and the property then points the app at it before the private
        // area opens.
        server = new CampusServer(0, data);
        System.setProperty("campus.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changedPlanningIsNotifiedShownAndKept() throws Exception {
        AppDriver.privateArea();
        JobInfo job = shadowOf((JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        // JobScheduler id 1 must run JobSchedule.
        assertEquals(JobSchedule.class.getName(), job.getService().getClassName());

        PlanningSteps.runPlanningJob();
        // Nothing has changed yet, so there is no notification under id 1.
        assertNull("nothing changed yet", AppDriver.notification(1));

        // the school moves a lesson and replaces another
        String json = new String(Files.readAllBytes(planning.toPath()), StandardCharsets.UTF_8)
                .replace("Salle 101", "Amphi A")
                .replace("\"l-3\", \"summary\": \"Anglais\"", "\"l-4\", \"summary\": \"Réseaux\"");
        // The rewrite moves Salle 101 to Amphi A and replaces lesson l-3 Anglais with l-4 Réseaux,
        // so the next run sees an added, a removed and a moved lesson.
        Files.write(planning.toPath(), json.getBytes(StandardCharsets.UTF_8));
        PlanningSteps.runPlanningJob();

        Notification notification = AppDriver.notification(1);
        assertEquals("Planning updated", notification.extras.getString(Notification.EXTRA_TITLE));
        // Starts the intent saved in the notification's PendingIntent, as a tap would.
        Activity dialogActivity = AppDriver.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(DialogActivity.class, dialogActivity.getClass());
        // The new lesson, the removed one and the moved one with its new room all appear.
        assertTrue(AppDriver.shows(AppDriver.dialog().getWindow().getDecorView(),
                "Réseaux", "Algorithmique", "Amphi A", "Anglais"));

        // the change waits in the notification centre: its badge counts it
        Activity screen = PlanningSteps.relaunch();
        assertTrue(AppDriver.shows(screen.findViewById(R.id.toolbar), "1"));
    }

    @Test
    public void outdatedTermsAskForTheTermsInsteadOfSyncing() throws Exception {
        AppDriver.privateArea();
        // new terms were published since the user accepted them
        SessionPrefs.saveVersionCode(RuntimeEnvironment.getApplication(), 0);

        // With the stored version at 0, the job posts the terms notification under id 14, and none
        // under id 1.
        PlanningSteps.startPlanningJob();
        Notification terms = AppDriver.notification(14);
        assertEquals("New terms of use", terms.extras.getString(Notification.EXTRA_TITLE));
        assertNull(AppDriver.notification(1));
        AppDriver.start(shadowOf(terms.contentIntent).getSavedIntent());
        assertTrue(AppDriver.shows(AppDriver.dialog().getWindow().getDecorView(), "Terms of use"));
    }

    @Test
    public void changeOfAnotherYearShowsItsOwnDay() throws Exception {
        // a lesson added a year and a day from now, as a January lesson seen in December
        String day = LocalDate.now().plusYears(1).plusDays(1).toString();
        // A year and a day ahead gives a date whose year differs from this year.
        PlanningResponse lesson = new Gson().fromJson("{\"uid\":\"l-9\",\"summary\":\"Réseaux\",\"dtstart\":\"" + day
                + " 12:00:00 +0100\",\"dtend\":\"" + day + " 13:00:00 +0100\",\"timezone\":\"Europe/Paris\","
                + "\"location\":\"Amphi A\"}", PlanningResponse.class);
        // The lesson goes in the second list of the update; the other two lists are empty.
        ObjectPlanningUpdate update = new ObjectPlanningUpdate(new ArrayList<>(), Collections.singletonList(lesson), new ArrayList<>());

        AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra(PlanningTabHelper.getPlanningKey(), update));
        // The expected heading spells out weekday, day, month and the full yyyy year and is
        // title-cased, so a date in another year can be told apart.
        String heading = AppUtils.toTitleCase(new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd").parse(day)));
        assertTrue(AppDriver.shows(AppDriver.dialog().getWindow().getDecorView(), "Réseaux", heading));
    }
}
