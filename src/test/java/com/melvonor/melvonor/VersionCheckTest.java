/*
 * Checks the update check that a connectivity broadcast triggers while a screen is open. setUp
 * copies stubs/server/data into a temporary folder and serves it from its own CampusServer, so
 * that release() can rewrite version.json for each step. The outcome is read from
 * VersionPreferences' last state, which depends on the release's version code and its age:
 * STATE_NOTHING, STATE_NOTIFICATION or STATE_DIALOG. The second test checks that pausing
 * unregisters one connectivity receiver and that resuming brings the check back.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.versioning.VersionPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.CampusServer;

/** The version-update check that a connectivity change runs, against the stand-in's release metadata. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The folder and the copied data are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final AppDriver driver = new AppDriver();
    private CampusServer server;
    private File versionFile;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // a copy of the stand-in's data, whose release metadata the test rewrites
        Path data = tmp.newFolder("data").toPath();
        // A relative path, resolved against the test run's working directory.
        Path stock = new File("stubs/server/data").toPath();
        // try-with-resources closes the stream that walk opens.
        try (var files = Files.walk(stock)) {
            // Casting the iterator method reference to Iterable lets a for-each walk the Stream.
            // Directories come before their contents, so each one is created before files are
            // copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(stock.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        versionFile = data.resolve("version.json").toFile();
        // Port 0 is passed, and the actual address is read back through url().
        server = new CampusServer(0, data.toFile());
        // Points the app at this server for the rest of the test.
        System.setProperty("campus.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void release(String versionCode, long hoursAgo) throws Exception {
        // Locale.US keeps the timestamp in ASCII digits. E.g. hoursAgo 10 gives a published time
        // ten hours before now, with its zone offset.
        String published = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)
                .format(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursAgo)));
        // Replaces the whole file; only version_code and published change between steps.
        Files.write(versionFile.toPath(), ("{\"state\": \"ok\", \"response\": {\"version_name\": \"3.2.0\", \"version_code\": \""
                + versionCode + "\", \"published\": \"" + published + "\", \"platform\": \"android\"}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The network comes back while the screen is open: the check runs and ends in this state. */
    private void connectivityChangeEndsIn(String state) throws Exception {
        // no state yet, so the answer shows when the check stores its state
        VersionPreferences.setLastState(ctx, "");
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the stored state matches; on failure the message shows the state reached.
        assertTrue(VersionPreferences.getLastState(ctx), AppDriver.await(() -> state.equals(VersionPreferences.getLastState(ctx))));
    }

    @Test
    public void newerReleaseIsNotifiedAfterFourHoursAndAskedForAfterADay() throws Exception {
        AppDriver.loginScreen().findViewById(R.id.login_guest_button).performClick();
        AppDriver.next(PublicActivity.class);
        NotificationManager notifications = ctx.getSystemService(NotificationManager.class);

        // 6553 is the installed build's code (see SettingsTest's VERSION), so even a 48-hour-old
        // release leaves nothing to do.
        release("6553", 48);
        connectivityChangeEndsIn("STATE_NOTHING");
        // A newer code published 2 hours ago is still too recent.
        release("6600", 2);
        connectivityChangeEndsIn("STATE_NOTHING");
        // Notification 4 is the update notice, which must not be posted yet.
        assertNull(shadowOf(notifications).getNotification(4));

        // At 10 hours a newer code is notified rather than asked for.
        release("6600", 10);
        connectivityChangeEndsIn("STATE_NOTIFICATION");
        Notification notification = shadowOf(notifications).getNotification(4);
        assertEquals("Update", shadowOf(notification).getContentTitle().toString());
        assertEquals("market://details?id=com.example.sampleschool",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        // The notification stage starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Thirty days old, past a day, so the check asks through a dialog that DialogActivity
        // hosts.
        release("6600", 30 * 24);
        connectivityChangeEndsIn("STATE_DIALOG");
        Activity host = AppDriver.next(DialogActivity.class);
        Dialog dialog = AppDriver.dialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Later"));
        // Accepting opens the same market URI as the notification and finishes the host activity.
        AppDriver.press(dialog, android.R.id.button1);
        assertEquals("market://details?id=com.example.sampleschool",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aPausedScreenStopsListeningForTheNetworkAndListensAgainOnResume() throws Exception {
        AppDriver.loginScreen().findViewById(R.id.login_guest_button).performClick();
        ActivityController<PublicActivity> screen = ShellSteps.nextController(PublicActivity.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver count before the pause, so the change can be measured.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();

        screen.pause();
        // Exactly one receiver goes away on pause.
        assertEquals(listening - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
        screen.resume();
        // After resume, a broadcast drives the check to the notification stage again.
        release("6600", 10);
        connectivityChangeEndsIn("STATE_NOTIFICATION");
    }
}
