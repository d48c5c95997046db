package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.onboarding.OnboardingActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.CampusServer;

/**
 * Runs the app as Android would under Robolectric: the server stand-in, started activities and services, the looper.
 * As a test's rule it starts the stand-in before each test and stops it after.
 */
public class AppDriver extends ExternalResource {

    public CampusServer server;

    @Override
    protected void before() throws Exception {
        // On a device Retrofit sees Dalvik and hands its callbacks to the main thread; it decides once, as it loads
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        // initialize=true runs the static initialiser now, while the faked name is set. It runs
        // only once per class loader.
        Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        System.setProperty("java.vm.name", vm);
        // Android creates the manifest's content providers (Firebase's among them) as the process starts;
        // Robolectric waits for their first use
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority);
        }
        // ServerSetting reads campus.server on every call, so the URL must be set before the app
        // first builds a request.
        server = new CampusServer(0, new File("stubs/server/data"));
        System.setProperty("campus.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        // Once the property is cleared, ServerSetting falls back to the URLs written in the code.
        System.clearProperty("campus.server");
    }

    /** Runs the main looper, with its delayed posts, until the condition holds or 15 s of real time pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 15000);
    }

    private static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is in real time. idleFor advances the looper's own clock by 100 ms per
        // round, so delayed posts fire well before it.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short real sleep lets other threads, such as network calls, post their results
            // to the main looper.
            Thread.sleep(20);
        }
        // Returns false on timeout. Callers that ignore the result carry on regardless.
        return false;
    }

    /** Starts the activity and follows each activity it starts in turn (6 s of quiet ends it), creating the services they start. */
    public static Activity follow(Activity activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // An array, so the lambda can hand back the intent it found.
        Intent[] next = new Intent[1];
        while (true) {
            Activity current = activity;
            // Ends after 6 s with no new activity. A current activity that finishes without
            // starting another is returned as is.
            await(() -> (next[0] = nextStarted(app)) != null || current.isFinishing(), 6000);
            if (next[0] == null) {
                return activity;
            }
            // setup() creates, starts and resumes the activity.
            activity = start(next[0]);
        }
    }

    private static Intent nextStarted(Application app) {
        Intent service;
        // Every pending service start is drained before activities are checked. Each service is
        // created and started synchronously.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent needs an explicit component. An implicit intent has none and fails here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Start flags 0 and start id 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the screen shows. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown text's nearest clickable ancestor (its row or card). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("not shown: " + text, view != null);
        // The text must sit under a view with a click listener. Past the decor view, the parent is
        // no longer a View and the cast fails.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Matches by substring and returns the first hit in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the next activity the app starts (creating the services it starts), checks it is the expected one and starts it. */
    public static Activity next(Class<? extends Activity> expected) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // Only the next started activity is checked. Any other activity started first fails the
        // test.
        assertTrue("nothing started, expected " + expected.getSimpleName(), await(() -> (next[0] = nextStarted(app)) != null));
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return start(next[0]);
    }

    /** First launch: the launcher, the login screen sending to onboarding. */
    public static Activity onboarding() throws InterruptedException {
        // MainActivity is not kept. Only the intents it starts are followed.
        Robolectric.buildActivity(MainActivity.class).setup();
        next(LoginActivity.class);
        return next(OnboardingActivity.class);
    }

    /** First launch with onboarding closed: the login screen. */
    public static Activity loginScreen() throws InterruptedException {
        onboarding().findViewById(R.id.close_button).performClick();
        return next(LoginActivity.class);
    }

    /** Types the login and password and presses "Log in"; waits for the terms or the error to show. */
    public static void submit(Activity login, String id, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.login_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Waits until the button is enabled again. If it was never disabled, this returns after
        // one looper round.
        await(() -> login.findViewById(R.id.login_button).isEnabled());
    }

    /** Logs in as the test student and accepts the terms: the private area. */
    public static PrivateActivity privateArea() throws InterruptedException {
        submit(loginScreen(), "student", "campus2026");
        // button1 is the positive button, which accepts the terms.
        press(dialog(), android.R.id.button1);
        return (PrivateActivity) next(PrivateActivity.class);
    }

    /** "Continue without an account": the public area. */
    public static PublicActivity guestArea() throws InterruptedException {
        loginScreen().findViewById(R.id.login_guest_button).performClick();
        return (PublicActivity) next(PublicActivity.class);
    }

    /** Opens the drawer and taps the item; the drawer closes and the item's screen is built. */
    public static void openDrawerItem(Activity area, int itemId) throws InterruptedException {
        boolean guest = area instanceof PublicActivity;
        // The guest and private areas use different view ids.
        DrawerLayout drawer = area.findViewById(guest ? R.id.drawer_layout : R.id.drawer_layout_private);
        NavigationView navigation = area.findViewById(guest ? R.id.nav_view : R.id.nav_view_private);
        // false opens the drawer without animation, so it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // One looper round, so the item's action and its posts run.
        await(() -> true);
        // the app closes the drawer animated; Robolectric draws no frames, so the slide is ended here
        drawer.closeDrawer(GravityCompat.START, false);
        await(() -> true);
    }

    /** The dialog showing now, once it is up. */
    public static Dialog dialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button (android.R.id.button1 positive, button2 negative, button3 neutral). */
    public static void press(Dialog dialog, int button) throws InterruptedException {
        // Fails at once when the button is hidden or disabled, instead of clicking without effect.
        assertTrue(dialog.findViewById(button).isShown() && dialog.findViewById(button).isEnabled());
        dialog.findViewById(button).performClick();
        // A button that leaves the dialog open costs the full 15 s wait.
        await(() -> !dialog.isShowing());
    }

    /** The notification posted under this id. */
    public static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Runs the main looper until every text is (part of) a text shown under root. */
    public static boolean shows(View root, String... texts) throws InterruptedException {
        // Reads the texts again each round, so text that loads later still counts.
        return await(() -> allShown(texts(root), texts));
    }

    /** Whether each text is (part of) one of the shown texts. */
    public static boolean allShown(List<String> shown, String... texts) {
        for (String text : texts) {
            // A shown text only has to contain the wanted one.
            if (shown.stream().noneMatch(s -> s.contains(text))) {
                return false;
            }
        }
        return true;
    }
}
