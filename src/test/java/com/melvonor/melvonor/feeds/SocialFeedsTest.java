package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J23-J25: each dashboard tile opens its feed with the server's posts; search filters them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: every row of these short lists is laid out
public class SocialFeedsTest {

    @Rule
    public final AppDriver driver = new AppDriver();
    private PrivateActivity screen;

    @Before
    public void setUp() throws Exception {
        screen = AppDriver.privateArea();
    }

    @Test
    public void facebookTileOpensTheFeedAndSearchFilters() throws Exception {
        tileFeedAndSearch(1, "Portes ouvertes samedi #campus", "Résultats du hackathon", "hackathon");
    }

    @Test
    public void twitterTileOpensTheFeedAndSearchFilters() throws Exception {
        tileFeedAndSearch(2, "Bienvenue aux nouveaux étudiants @campus #rentree", "Conférence IA jeudi en amphi A", "amphi");
    }

    @Test
    public void youtubeTileOpensTheFeedAndSearchFilters() throws Exception {
        tileFeedAndSearch(3, "Visite du campus", "Témoignages", "témoignages"); // titles: it searches titles only
    }

    @Test
    public void serverDownShowsTheCachedFeed() throws Exception {
        AppDriver.openDrawerItem(screen, R.id.nav_facebook);
        FeedSteps.awaitShown(screen, "Résultats du hackathon");
        driver.server.stop();

        AppDriver.openDrawerItem(screen, R.id.nav_messaging);
        AppDriver.openDrawerItem(screen, R.id.nav_facebook);
        FeedSteps.awaitShown(screen, "Last update", "Portes ouvertes samedi #campus", "Résultats du hackathon");
    }

    @Test
    public void serverDownWithNothingCachedShowsTheEmptyFeed() throws Exception {
        driver.server.stop();
        AppDriver.openDrawerItem(screen, R.id.nav_twitter);
        FeedSteps.awaitShown(screen, "No tweets");
    }

    @Test
    public void expiredTokenIsRenewedForTheTile() throws Exception {
        // the session's token has expired on the server (401): the app logs in again and retries
        SessionPrefs.saveLoginToken(FeedSteps.app(), "tok-expired");
        FeedSteps.tapTile(screen, 2);
        FeedSteps.awaitShown(screen, "Bienvenue aux nouveaux étudiants @campus #rentree");
        assertEquals("tok-student-5d1e", SessionPrefs.getLoginToken(FeedSteps.app(), ""));
    }

    private void tileFeedAndSearch(int card, String first, String second, String query) throws Exception {
        FeedSteps.tapTile(screen, card);
        FeedSteps.awaitShown(screen, first, second);
        FeedSteps.search(screen, query);
        assertTrue(AppDriver.await(() -> shows(second) && !shows(first)));
    }

    private boolean shows(String... texts) {
        return AppDriver.allShown(AppDriver.texts(screen), texts);
    }
}
