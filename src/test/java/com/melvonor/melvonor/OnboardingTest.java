/*
 * Walks OnboardingActivity's pager with start_button and checks its knowledge-base page. That page
 * holds checkboxes fetched from the server, and SessionPrefs stores the checked ones as
 * comma-joined ids. The tests cover the cap on how many may be checked, the seen state that lets a
 * second launch skip onboarding, a rotation while the fetch is pending, and the error a stopped
 * server gives. The helpers read only the page the pager shows, through ShellSteps.onboardingPage.
 * They find the checkboxes by view id equal to their position, an id the page gives them.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.onboarding.OnboardingActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The onboarding pages, the knowledge bases a guest picks on them, and their seen state. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    /** The texts of the page the pager shows. */
    private static List<String> page(Activity onboarding) {
        // Only the current page's view is read, not the neighbouring pages the pager keeps built.
        return AppDriver.texts(ShellSteps.onboardingPage(onboarding));
    }

    /** The knowledge bases stored as followed. */
    private static Set<String> followed() {
        // Split on commas and put in a set, so comparisons ignore order.
        return new HashSet<>(Arrays.asList(SessionPrefs.getKnowledgeBases(RuntimeEnvironment.getApplication()).split(",")));
    }

    /** The choices of the knowledge-base page, once fetched. */
    private static CheckBox[] choices(Activity onboarding, String... labels) throws InterruptedException {
        CheckBox[] boxes = new CheckBox[labels.length];
        // The labels arrive from the server after the page is shown, so this waits for all of
        // them; on failure the message lists the page's texts.
        assertTrue(page(onboarding).toString(), AppDriver.await(() -> page(onboarding).containsAll(Arrays.asList(labels))));
        for (int i = 0; i < labels.length; i++) {
            // Checkbox i has view id i, searched from the pager container. The label check
            // confirms the ids follow the expected label order.
            boxes[i] = (CheckBox) onboarding.findViewById(R.id.container).findViewById(i);
            assertEquals(labels[i], boxes[i].getText().toString());
        }
        return boxes;
    }

    @Test
    public void newUserSeesThePagesPicksKnowledgeBasesAndASecondStartSkipsThem() throws Exception {
        Activity onboarding = AppDriver.onboarding();
        assertTrue(page(onboarding).contains("Welcome! News, planning, messages and the campus map of your school in one app."));
        onboarding.findViewById(R.id.start_button).performClick();
        // Each click moves the pager one page on.
        assertTrue(page(onboarding).contains("Messages"));
        onboarding.findViewById(R.id.start_button).performClick();
        assertTrue(page(onboarding).contains("Pick the topics you want to follow."));

        // the guest's public top categories in the device language, from the server
        CheckBox[] boxes = choices(onboarding, "The school", "International", "Research", "Companies");
        // A label the guest's page must not offer.
        assertFalse(page(onboarding).contains("Student life"));
        boxes[1].performClick();
        boxes[3].performClick();
        // Ids are stored, not labels: here International is 5 and Companies is 7. Together with
        // the limit test, Research is 6.
        assertEquals(new HashSet<>(Arrays.asList("5", "7")), followed());

        // On the last page the button reads "Start" and leaves onboarding.
        assertEquals("Start", ((android.widget.Button) onboarding.findViewById(R.id.start_button)).getText().toString());
        onboarding.findViewById(R.id.start_button).performClick();
        AppDriver.next(LoginActivity.class);

        assertTrue(OnboardingActivity.getUnseenPages(RuntimeEnvironment.getApplication()).isEmpty());
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity login = AppDriver.next(LoginActivity.class);
        // The second launch stays on LoginActivity instead of finishing it to reopen onboarding.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aMultipleChoicePageRefusesAChoicePastTheLimit() throws Exception {
        Activity onboarding = AppDriver.onboarding();
        onboarding.findViewById(R.id.start_button).performClick();
        onboarding.findViewById(R.id.start_button).performClick();
        CheckBox[] boxes = choices(onboarding, "The school", "International", "Research", "Companies");
        boxes[0].performClick();
        // Two checked, so the fourth box is still free.
        boxes[1].performClick();
        assertTrue(boxes[3].isEnabled());
        // A third check reaches the limit. Unchecked boxes are then disabled, while checked ones
        // stay enabled so they can be unchecked.
        boxes[2].performClick();
        assertFalse(boxes[3].isEnabled());
        assertTrue(boxes[0].isEnabled());

        boxes[0].performClick(); // unchecking one frees the others again
        assertTrue(boxes[3].isEnabled());
        // Unchecking The school leaves International and Research, hence 5 and 6.
        assertEquals(new HashSet<>(Arrays.asList("5", "6")), followed());
    }

    @Test
    public void theChoicesPageOutlivesBeingLeftBeforeItsAnswerAndARotation() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.next(LoginActivity.class);
        // Kept as a controller so the activity can be recreated below.
        ActivityController<OnboardingActivity> screen = ShellSteps.nextController(OnboardingActivity.class);
        // the choices page is built beside the second page, then left before the server answers
        screen.get().findViewById(R.id.start_button).performClick();
        // Back returns to the first page, leaving the choices page while its fetch may still be
        // pending.
        screen.get().onBackPressed();
        screen.get().findViewById(R.id.start_button).performClick();
        screen.get().findViewById(R.id.start_button).performClick();
        choices(screen.get(), "The school", "International", "Research", "Companies");

        // recreate acts as a rotation; the choices must come back afterwards.
        screen.recreate();
        assertTrue(AppDriver.await(() -> AppDriver.texts(screen.get()).contains("Research")));
    }

    @Test
    public void closeMarksEveryPageSeen() throws Exception {
        // Closing from the first page still marks every page seen.
        AppDriver.onboarding().findViewById(R.id.close_button).performClick();
        AppDriver.next(LoginActivity.class);
        assertTrue(OnboardingActivity.getUnseenPages(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void serverDownShowsAnErrorInsteadOfTheChoices() throws Exception {
        // The server is stopped before onboarding opens, so the fetch on the third page fails.
        driver.server.stop();
        Activity onboarding = AppDriver.onboarding();
        onboarding.findViewById(R.id.start_button).performClick();
        onboarding.findViewById(R.id.start_button).performClick();
        assertTrue(AppDriver.await(() -> page(onboarding).contains("An error occurred")));
    }
}
