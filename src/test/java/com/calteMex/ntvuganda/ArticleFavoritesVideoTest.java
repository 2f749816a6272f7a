/*
 * Exercises article pages, favourites, home cards and video playback against four stories saved as
 * a single feed before each test. A DatabaseHandler on the same application then reads those
 * stories and changes them, so favourite flags and adverts set in a test are seen by the
 * activities the test builds next. The helpers build ArticleDetail or FavoritesActivity, let the
 * main looper run with idle, and then reach pages and rows through their adapters. Video tests
 * register a fake YouTube handler with the shadow package manager; until one is added, nothing
 * takes the player's view intent.
 */
package com.calteMex.ntvuganda;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.fragments.AdFragment;
import com.calteMex.ntvuganda.fragments.HomeScreenFragment;
import com.calteMex.ntvuganda.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static com.calteMex.ntvuganda.TestHost.feed;
import static com.calteMex.ntvuganda.TestHost.idle;
import static com.calteMex.ntvuganda.TestHost.node;
import static com.calteMex.ntvuganda.TestHost.save;
import static com.calteMex.ntvuganda.TestHost.serverTime;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Article pages, favourites and video, on stories saved as a feed load saves them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFavoritesVideoTest {
    /**
     * ID is the video id that every link form in the extractor test carries and that assertPlays
     * expects in the v parameter. CHANNEL is the URL the YouTube activity is expected to load
     * first.
     */
    private static final String ID = "M7lc1UVf-VE", VIDEO = "https://www.youtube.com/watch?v=" + ID,
            CHANNEL = "https://www.youtube.com/c/ntvuganda";
    /**
     * Opened after the save and on the same application, so it sees the stories the setup wrote.
     */
    private DatabaseHandler db;

    /** nids 1-3 in News (1 newest, 2 with a video), 4 in Sports with a video, newest of all. */
    @Before
    public void saveStories() {
        // Each row is nid, title, video link, category and age in minutes. With ages 5, 60, 120
        // and 1, nid 4 is newest of all and the News pages run nid 1, 2, 3 at indexes 0, 1, 2.
        Object[][] rows = {{1, "Budget passed", "", "News", 5}, {2, "Floods in Kasese", VIDEO, "News", 60},
                {3, "Coffee exports rise", "", "News", 120}, {4, "Cranes qualify", VIDEO, "Sports", 1}};
        String[] nodes = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Object[] r = rows[i];
            // Each node gets a summary, an HTML body whose tags the page shows as plain text, and
            // a link and image URL on the loopback address, so no outside host is contacted.
            nodes[i] = node((Integer) r[0], (String) r[1], "About " + r[1], (String) r[2], "<p>Body of <b>" + r[1] + "</b></p>",
                    "http://127.0.0.1:9/" + r[0], (String) r[3], "http://127.0.0.1:9/" + r[0] + ".jpg", (Integer) r[4], "News");
        }
        // One feed carries all four nodes, so a single save writes them in one load.
        save(feed(nodes));
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * setup runs the activity up to resumed; idle then drains the main looper so the pages and the
     * chosen current item are in place before the test reads them.
     */
    private static ViewPager open(Intent intent) {
        ArticleDetail activity = Robolectric.buildActivity(ArticleDetail.class, intent).setup().get();
        idle();
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    private static Intent news() {
        // Every ArticleDetail intent here names News, so the pager holds only the three News
        // stories, plus an advert page when one is stored.
        return new Intent(RuntimeEnvironment.getApplication(), ArticleDetail.class).putExtra("postCategory", "News");
    }

    private static View page(ViewPager pager, int position) {
        // instantiateItem hands back the fragment the adapter holds or makes for that position, so
        // a page's view can be searched by index.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Trimmed: a page's body ends in the blank lines of its HTML paragraph. */
    private static String text(View view, int id) {
        return TestHost.text(view, id).trim();
    }

    /**
     * A fresh activity on each call, so the list reflects the favourite flags stored at that
     * moment.
     */
    private static FavoritesActivity favorites() {
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView list(FavoritesActivity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    private static View row(FavoritesActivity a, int position) {
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so
        // callers ask only for rows the list has bound.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Puts an app on the device that takes YouTube links, as the YouTube app does. */
    private static void installYouTubeApp() {
        ComponentName app = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("www.youtube.com", null);
        // The component is registered first and the filter is then attached to that same
        // component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void assertPlays(Intent started) {
        // The player is reached by a plain view intent whose URI carries the video id in its v
        // query parameter, as VIDEO does.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(ID, started.getData().getQueryParameter("v"));
    }

    @Test
    public void storyIdOpensThatStoryWithItsPlayButton() {
        // storyID 2 picks nid 2, the second newest News story, so the pager opens on index 1 of
        // three.
        ViewPager pager = open(news().putExtra("storyID", 2));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Floods in Kasese", pager.getAdapter().getPageTitle(1).toString());
        View page = page(pager, 1);
        assertEquals("Floods in Kasese", text(page, R.id.articleTitle));
        assertEquals("Body of Floods in Kasese", text(page, R.id.articleContent));
        assertEquals("News", text(page, R.id.articleCategory));
        // The story was saved 60 minutes old, which the date line shows as 1 hr ago.
        assertEquals("1 hr ago", text(page, R.id.articleDate));
        // nid 2 was saved with a video link, so its page shows the play button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.itemPlay).getVisibility());
    }

    @Test
    public void pushedNewsObjectOpensThatStory() {
        // The NewsItem read back for nid 3 is passed whole; as the oldest News story it lands on
        // index 2, and with no video link its play button is gone.
        ViewPager pager = open(news().putExtra("newsObject", db.getNewsItem(3)));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Coffee exports rise", text(page(pager, 2), R.id.articleTitle));
        assertEquals(View.GONE, page(pager, 2).findViewById(R.id.itemPlay).getVisibility());
    }

    @Test
    public void listTapOpensTheTitledStoryAndAdvertsArePages() {
        // The start time is written as hour and minute on the server's clock, ten minutes before
        // now, so the advert has begun when the pager is built.
        String started = serverTime("H:m").format(System.currentTimeMillis() - 10 * 60000L);
        db.insertAdvert("image", "News", "http://127.0.0.1:9/ad.jpg", "Acme Ltd", 7200, started, "Buy");
        // As NewsListFragment sends it: the title and the position in the category's list.
        ViewPager pager = open(news().putExtra("postTitle", "Coffee exports rise").putExtra("postPosition", 2));
        // The title and position both point at nid 3, so index 2 is expected.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Coffee exports rise", text(page(pager, 2), R.id.articleTitle));
        // The stored News advert adds a fourth page after the three stories; it is titled Advert
        // and built as an AdFragment showing the advert's text.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Advert", pager.getAdapter().getPageTitle(3).toString());
        Fragment ad = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        assertEquals(AdFragment.class, ad.getClass());
        assertEquals("Buy", text(ad.getView(), R.id.adText));
    }

    @Test
    public void favouritesNewestFirstWithTheHintOnlyWhenNone() {
        // With no favourite yet, the list is empty and the hint shows.
        FavoritesActivity none = favorites();
        assertEquals(0, list(none).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.hintText).getVisibility());

        // nid 3 is marked before nid 1, yet nid 1 lists first, so the order follows story age
        // rather than the order of marking.
        db.toggleFavorite(3, true);
        db.toggleFavorite(1, true);
        FavoritesActivity two = favorites();
        assertEquals(2, list(two).getAdapter().getItemCount());
        assertEquals("Budget passed", text(row(two, 0), R.id.favorite_title));
        assertEquals("Coffee exports rise", text(row(two, 1), R.id.favorite_title));
        assertEquals(View.GONE, two.findViewById(R.id.hintText).getVisibility());
    }

    @Test
    public void favouriteRowOpensTheStoryInArticleDetail() {
        db.toggleFavorite(2, true);
        FavoritesActivity a = favorites();
        // The click only records an intent on the shadow; open then starts ArticleDetail from that
        // intent so its current page can be checked.
        row(a, 0).performClick();
        ViewPager pager = open(shadowOf(a).getNextStartedActivity());
        assertEquals("Floods in Kasese", text(page(pager, pager.getCurrentItem()), R.id.articleTitle));
    }

    @Test
    public void favouriteShareSendsTheTitle() {
        db.toggleFavorite(1, true);
        FavoritesActivity a = favorites();
        row(a, 0).findViewById(R.id.favoriteShare).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent carrying the title as
        // its text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Budget passed", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteDeleteAsksThenUnfavouritesAndTheHintReturns() {
        db.toggleFavorite(1, true);
        FavoritesActivity a = favorites();
        // Remove first opens a MaterialDialog, and the favourite stays set until the dialog's
        // positive button is pressed.
        row(a, 0).findViewById(R.id.favoriteRemove).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(db.isFavorite(1));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets any work the confirm posted to the main looper finish before the list and hint are
        // read.
        idle();

        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hintText).getVisibility());
        assertFalse(db.isFavorite(1));
        // Unfavouriting clears only the flag; the story itself stays in the database.
        assertNotNull(db.getNewsItem(1));
    }

    @Test
    public void homeCardPlayAsksThenStartsThePlayerOrSaysTheServiceIsMissing() {
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Newest first: the Sports card, whose story has a video.
        View play = home(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemPlay);
        assertEquals(View.VISIBLE, play.getVisibility());

        // The first click only asks, so nothing is started until the positive button is pressed.
        play.performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.video_dialog_title), ask.getTitleView().getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Before installYouTubeApp nothing takes the view intent, so confirming shows a platform
        // dialog rather than starting the player.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Nothing takes the player's intent: the service-missing dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // With the fake handler installed, the same click and confirm start the player.
        installYouTubeApp();
        play.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertPlays(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Searches the fragments the activity's manager holds for the home fragment; gives null if
     * none is a HomeScreenFragment.
     */
    private static RecyclerView home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeScreenFragment) return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    @Test
    public void aCategoryWhoseStoriesWereClearedAsOldGetsNoHomeCard() throws Exception {
        // A story five days old (5 * 24 * 60 minutes) is saved first, then a load with a fresh
        // story, which is expected to clear the old one and leave Weather with no story.
        save(feed(node(9, "Old rains", "Weather", "News", 5 * 24 * 60)));
        save(feed(node(5, "Roads cut", "News", "News", 0))); // this load clears the old story
        // TestHost.settle with 500 gives the clearing started by the second load time to finish
        // before MainActivity reads categories.
        TestHost.settle(500);
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The two cards are News and Sports; the emptied Weather category gets none.
        assertEquals(2, home(main).getAdapter().getItemCount());
    }

    @Test
    public void theClockDialogForAFutureStoryShowsOnce() {
        // A negative age dates the story an hour ahead, which is what brings up the clock dialog.
        save(feed(node(6, "From tomorrow", "News", "News", -60)));
        TestHost.bindMessengerService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The dialog must still have been shown only once across both draws of the lists.
        main.pause().resume(); // the lists are drawn again
        idle();
        int shown = 0;
        // Counts every dialog shown during the test whose window holds the clock text, whatever
        // the dialog's class.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (TestHost.findText(d.getWindow().getDecorView(), "Check Your Date & Time") != null) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void favouritePlayStartsThePlayerAtOnce() {
        db.toggleFavorite(2, true);
        installYouTubeApp();
        FavoritesActivity a = favorites();
        // Unlike the home card, a favourite's play button starts the player with no confirming
        // dialog.
        row(a, 0).findViewById(R.id.itemPlay).performClick();
        assertPlays(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void youTubeChannelStaysInTheWebViewAndBackStepsBack() {
        YouTubeActivity activity = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.activity_main_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(CHANNEL, shadow.getLastLoadedUrl());
        // A tapped video link is kept in the WebView, which loads it into its history.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, VIDEO));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // History is built by hand as channel then video, so one back press should return to the
        // channel.
        shadow.pushEntryToHistory(CHANNEL);
        shadow.pushEntryToHistory(VIDEO);

        // The first back steps back inside the WebView and leaves the activity open; the second,
        // with no history left, finishes it.
        activity.onBackPressed();
        assertEquals(CHANNEL, web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extractYTIdTakesEachYouTubeFormAndNothingElse() {
        // The accepted forms put the id in different places: in the v parameter among others,
        // after youtu.be, or after /embed/ or /v/. Any trailing query or fragment is ignored.
        for (String url : new String[]{VIDEO, "http://youtube.com/watch?feature=share&v=" + ID + "&t=30s",
                "https://m.youtube.com/watch?v=" + ID + "#comments", "https://youtu.be/" + ID,
                "https://www.youtube.com/embed/" + ID + "?autoplay=1", "https://www.youtube.com/v/" + ID}) {
            assertEquals(url, ID, Util.extractYTId(url));
        }
        // A non-YouTube link, an empty string and null each give null.
        assertNull(Util.extractYTId("https://vimeo.com/76979871"));
        assertNull(Util.extractYTId(""));
        assertNull(Util.extractYTId(null));
    }
}
