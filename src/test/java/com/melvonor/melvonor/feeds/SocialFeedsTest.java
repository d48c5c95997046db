/*
 * Exercises the Facebook, Twitter and YouTube feeds of the private area against the test server,
 * and their adapters directly. The three tile tests share tileFeedAndSearch: tap a dashboard tile,
 * wait for two posts, search, then wait until only the second post shows. Other tests stop the
 * server to check the cached and empty feeds, store an expired token to check that it is replaced,
 * and bind several entries into one reused row to check that each bind shows its own entry's
 * fields. The last test compares response objects for equality and hashing.
 */
package com.melvonor.melvonor.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.facebook.adapter.FacebookAdapter;
import com.melvonor.melvonor.endpoint.facebook.adapter.FacebookResponse;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterAdapter;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterResponse;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeAdapter;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each dashboard tile opens its feed with the server's posts; search filters them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: every row of these short lists is laid out
public class SocialFeedsTest {

    @Rule
    public final AppDriver driver = new AppDriver();
    /**
     * Set by setUp for each test; the helpers read the feeds from its view tree.
     */
    private PrivateActivity screen;

    @Before
    public void setUp() throws Exception {
        screen = AppDriver.privateArea();
    }

    @Test
    public void facebookTileOpensTheFeedAndSearchFilters() throws Exception {
        // Card 1 is the Facebook tile, and "hackathon" matches only the second post.
        tileFeedAndSearch(1, "Portes ouvertes samedi #campus", "Résultats du hackathon", "hackathon");
    }

    @Test
    public void twitterTileOpensTheFeedAndSearchFilters() throws Exception {
        // Card 2 is Twitter, and "amphi" appears only in the second tweet, in lowercase against
        // "Amphi A"-style text.
        tileFeedAndSearch(2, "Bienvenue aux nouveaux étudiants @campus #rentree", "Conférence IA jeudi en amphi A", "amphi");
    }

    @Test
    public void youtubeTileOpensTheFeedAndSearchFilters() throws Exception {
        // Lowercase "témoignages" must still match the title "Témoignages", so the search ignores
        // case.
        tileFeedAndSearch(3, "Visite du campus", "Témoignages", "témoignages"); // titles: it searches titles only
    }

    @Test
    public void serverDownShowsTheCachedFeed() throws Exception {
        // Opening Facebook once while the server answers fills the cache.
        AppDriver.openDrawerItem(screen, R.id.nav_facebook);
        FeedSteps.awaitShown(screen, "Résultats du hackathon");
        driver.server.stop();

        // Switching to messaging and back makes the Facebook screen load again, now with the
        // server stopped.
        AppDriver.openDrawerItem(screen, R.id.nav_messaging);
        AppDriver.openDrawerItem(screen, R.id.nav_facebook);
        // The cached posts appear together with a "Last update" label.
        FeedSteps.awaitShown(screen, "Last update", "Portes ouvertes samedi #campus", "Résultats du hackathon");
    }

    @Test
    public void serverDownWithNothingCachedShowsTheEmptyFeed() throws Exception {
        // The server is stopped before Twitter was ever opened, so there is no cache and the empty
        // text shows.
        driver.server.stop();
        AppDriver.openDrawerItem(screen, R.id.nav_twitter);
        FeedSteps.awaitShown(screen, "No tweets");
    }

    @Test
    public void expiredTokenIsRenewedForTheTile() throws Exception {
        // the session's token has expired on the server (401): the app logs in again and retries
        SessionPrefs.saveLoginToken(FeedSteps.app(), "tok-expired");
        // Tapping card 2 sends the expired token, and the feed appears only after a new login.
        FeedSteps.tapTile(screen, 2);
        FeedSteps.awaitShown(screen, "Bienvenue aux nouveaux étudiants @campus #rentree");
        // The saved token must now be the student's fresh one, not "tok-expired".
        assertEquals("tok-student-5d1e", SessionPrefs.getLoginToken(FeedSteps.app(), ""));
    }

    @Test
    public void aReusedRowShowsItsOwnEntry() {
        // a row that showed an entry without title, content or view count is bound to the next entry
        View facebook = bindInOneRow(new FacebookAdapter(Arrays.asList(
                new FacebookResponse("", "status", "", "", "Sans titre", "post-3", "", 1, 0),
                new FacebookResponse("Campus", "status", "", "", "Avec titre", "post-4", "", 2, 0)), screen));
        // The untitled first post was bound to this row before, and the second bind must make the
        // title view visible again with "Campus".
        assertShown(facebook, R.id.facebook_title, "Campus");

        View twitter = bindInOneRow(new TwitterAdapter(Arrays.asList(
                new TwitterResponse("Campus", "tweet", "", "", "Ancien tweet", "1003", 0, 0, ""),
                new TwitterResponse("Campus", "tweet", "", "", "", "1004", 0, 0, ""),
                new TwitterResponse("", "tweet", "", "", "Nouveau tweet", "1005", 0, 0, "")), screen));
        // The middle tweet has empty content and the last one an empty first field; the content
        // view must still end up showing the last tweet's text.
        assertShown(twitter, R.id.twitter_content, "Nouveau tweet");

        View youtube = bindInOneRow(new YoutubeAdapter(Arrays.asList(
                new YoutubeResponse("Sans vues", "video", "", "", "", "https://www.youtube.com/watch?v=campus3", null),
                new YoutubeResponse("Avec vues", "video", "", "", "", "https://www.youtube.com/watch?v=campus4", "42")), screen));
        // The first video has a null view count, and the second's "42" must make the count's
        // container visible again.
        assertEquals(View.VISIBLE, youtube.findViewById(R.id.linear_viewcount).getVisibility());
        assertShown(youtube, R.id.youtube_viewcount, "42");
    }

    @Test
    public void postsAreEqualOnlyWhenEveryFieldIs() {
        FacebookResponse post = new FacebookResponse("Campus", "status", null, "", "Portes ouvertes", "post-1", "", 12, 3);
        FacebookResponse edited = new FacebookResponse("Campus", "status", null, "", "Portes ouvertes samedi", "post-1", "", 12, 3);
        FacebookResponse untitled = new FacebookResponse(null, "status", null, "", "Portes ouvertes", "post-1", "", 12, 3);
        // Only the text differs between post and edited.
        assertNotEquals(post, edited);
        // Checked both ways round: a null field on either side must give not-equal rather than
        // equal.
        assertNotEquals(untitled, post);
        assertNotEquals(post, untitled);

        TwitterResponse tweet = new TwitterResponse("Campus", "tweet", null, "", "Conférence IA", "1002", 2, 7, "");
        TwitterResponse same = new TwitterResponse("Campus", "tweet", null, "", "Conférence IA", "1002", 2, 7, "");
        // Equal tweets must also share a hash code, so the set keeps only one of them.
        assertEquals(1, new HashSet<>(Arrays.asList(tweet, same)).size());
    }

    /** Binds each entry in turn to the same row, as a list reusing its rows does; returns the row. */
    private View bindInOneRow(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // A single holder, made for entry 0's view type, is reused for every entry.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), adapter.getItemViewType(0));
        // Binding in order leaves the last entry on the row, with whatever the earlier binds set,
        // which is the state the assertions check.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(row, i);
        }
        return row.itemView;
    }

    private static void assertShown(View row, int id, String text) {
        TextView view = row.findViewById(id);
        // A view hidden by an earlier bind must be visible again, not only hold the right text.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    private void tileFeedAndSearch(int card, String first, String second, String query) throws Exception {
        FeedSteps.tapTile(screen, card);
        FeedSteps.awaitShown(screen, first, second);
        // The search runs only after both posts are shown, so the wait that follows proves it
        // removed the first post.
        FeedSteps.search(screen, query);
        assertTrue(AppDriver.await(() -> shows(second) && !shows(first)));
    }

    private boolean shows(String... texts) {
        return AppDriver.allShown(AppDriver.texts(screen), texts);
    }
}
