/*
 * Robolectric tests that drive MainActivity end to end: each test seeds stories, adverts, accounts
 * or preferences through TestHost, DatabaseHandler or shared preferences, then starts the activity
 * and checks tabs, cards, the drawer, push messages and restored state. The static helpers are
 * shared by the tests: start binds the messenger service before building the activity, list
 * switches the pager and digs out that page's RecyclerView, card reads one bound row, and opened
 * consumes the next started activity. Stories must be saved before start for the first load to see
 * them; the push test instead saves afterwards and then delivers MSG_DATA_LOADED by hand.
 */
package com.calteMex.ntvuganda;

import android.app.AlertDialog;
import android.content.*;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.*;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.calteMex.ntvuganda.adapters.*;
import com.calteMex.ntvuganda.databases.*;
import com.calteMex.ntvuganda.fragments.NreportStoriesFragment;
import com.calteMex.ntvuganda.interfaces.RefreshCallBack;
import com.calteMex.ntvuganda.layouts.LikeButton;
import com.calteMex.ntvuganda.programLineUp.Reminder.*;
import com.calteMex.ntvuganda.pushNotifications.GCMListenerService;
import com.calteMex.ntvuganda.service.MessengerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static com.calteMex.ntvuganda.TestHost.feed;
import static com.calteMex.ntvuganda.TestHost.idle;
import static com.calteMex.ntvuganda.TestHost.node;
import static com.calteMex.ntvuganda.TestHost.text;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 4000dp height keeps every card of these short lists laid out, so card can find a view holder
 * for any position without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MainActivityTest {

    /** Saved as a load saves them; Weather is not in category_names. */
    static void save() {
        // The last number of each node is its age in minutes, as the cards show, e.g. node 7 with
        // 20 reads "20 mins ago". Newest per category is Weather 20, Sports 30, News 60, Business
        // 180, which gives the Home order tested below.
        TestHost.save(feed(node(1, "News older", "News", "Main", 300), node(2, "News latest", "News", "Main", 60),
                node(3, "Sports middle", "Sports", "Main", 120), node(4, "Sports latest", "Sports", "Main", 30),
                node(5, "Sports oldest", "Sports", "Main", 600), node(6, "Business only", "Business", "Main", 180),
                node(7, "Weather only", "Weather", "Main", 20)));
    }

    /**
     * Saving first means the activity's first read of the database already finds the seven
     * stories.
     */
    static MainActivity startWithStories() {
        save();
        return start();
    }

    /**
     * The service is bound before the build so the activity's connection succeeds during setup,
     * which runs create, start and resume; idle then drains the work they posted.
     */
    static MainActivity start() {
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Titles are joined by List.toString, so callers compare against strings like "[Home, News]".
     */
    static String tabs(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    /**
     * Switching without smooth scrolling and idling lets the page's fragment create its view
     * before its RecyclerView is looked up.
     */
    static RecyclerView list(MainActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(tab, false);
        idle();
        return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.recyclerView);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so asking
     * for one throws NullPointerException here.
     */
    static View card(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call pops one started activity, so calls must follow the order in which screens were
     * started.
     */
    static Intent opened(MainActivity main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tabsAndCardsShowTheSavedStoriesNewestFirst() {
        // An activated advert for the main placement, inserted before start, becomes the fourth
        // Home item.
        ContentValues advert = new ContentValues();
        advert.put("placement", "main");
        advert.put("activated", 1);
        advert.put("image_url", "http://127.0.0.1:9/ad.png");
        getApplication().getContentResolver().insert(DatabaseContract.AdvertEntry.CONTENT_URI, advert);
        MainActivity main = startWithStories();
        // Story 5 is made a favourite after start; the Sports list is only bound later, so its
        // like button must reflect the database.
        new DatabaseHandler(main).toggleFavorite(5, true);
        assertEquals("[Home, News, Sports, Business]", tabs(main));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());

        RecyclerView home = list(main, 0);
        assertEquals(5, home.getAdapter().getItemCount());
        // Null marks the advert slot; a category with one story shows "1 article", others show how
        // many stories it has, e.g. Sports has 3.
        String[][] shown = {{"Weather only", "1 article"}, {"Sports latest", "3 more"}, {"News latest", "2 more"}, null, {"Business only", "1 article"}};
        for (int i = 0; i < 5; i++) {
            if (i == 3) assertNotNull(card(home, i).findViewById(R.id.mainAdImage));
            else assertEquals(shown[i][0] + shown[i][1], text(card(home, i), R.id.title) + text(card(home, i), R.id.more));
        }
        assertEquals("20 mins ago", text(card(home, 0), R.id.mDatePosted));
        // "More" on the Sports card selects tab 2, Sports's place in [Home, News, Sports,
        // Business].
        card(home, 1).findViewById(R.id.more).performClick();
        assertEquals(2, tab(main));
        card(home, 2).findViewById(R.id.card_category).performClick();
        assertEquals(1, tab(main));

        RecyclerView sports = list(main, 2);
        assertEquals(3, sports.getAdapter().getItemCount());
        assertEquals("Sports latest30 mins ago", text(card(sports, 0), R.id.titleView) + text(card(sports, 0), R.id.cardDatePosted));
        assertEquals("Sports middle", text(card(sports, 1), R.id.titleView));
        assertEquals("Sports oldest", text(card(sports, 2), R.id.titleView));
        assertTrue(((LikeButton) card(sports, 2).findViewById(R.id.actionLike)).isLiked());
        // Home position 1 is story 4 and Sports position 1 is story 3, the middle of its three
        // stories by age.
        useCard(main, list(main, 0), 1, 4, "Sports latest");
        useCard(main, list(main, 2), 1, 3, "Sports middle");
    }

    @Test
    public void aRefreshLoadsThroughTheServiceRebuildsTheTabsAndShowsErrors() throws Exception {
        // The first response fails with 500; the second is delayed one second so the refresh
        // indicator can be seen while it loads.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(feed(node(8, "Vote counted", "Politics", "Main", 10), node(9, "Rain", "News", "Main", 40)))
                .setBodyDelay(1, TimeUnit.SECONDS));
        // The feed address preference points loading at the mock server.
        getDefaultSharedPreferences(getApplication()).edit().putString("feedBaseUrl", server.url("/").toString()).commit();
        MainActivity main = start();
        // Nothing is stored yet, so the progress indicator stays up and only Home exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
        assertEquals("[Home]", tabs(main));
        final int[] completed = {0};
        RefreshCallBack caller = new RefreshCallBack() {
            public void startRefresh(RefreshCallBack callBack) {
            }

            public void refreshComplete() {
                completed[0]++;
            }
        };

        main.startRefresh(caller);
        // The failed load still ends the refresh: one callback and an error toast.
        TestHost.settle(1000);
        assertEquals("The News Feed could not be read.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, completed[0]);

        // The SwipeRefreshLayout is the Home list's direct parent.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(main, 0).getParent();
        main.startRefresh(caller);
        idle();
        assertTrue(swipe.isRefreshing());
        // Settling for 3000 ms outlasts the one-second body delay, so the load finishes.
        TestHost.settle(3000);
        assertFalse(swipe.isRefreshing());
        assertEquals(2, completed[0]);
        assertEquals("[Home, Politics, News]", tabs(main));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        // "Vote counted" is 10 minutes old against 40 for "Rain", so it leads Home.
        assertEquals("Vote counted", text(card(list(main, 0), 0), R.id.title));
        server.shutdown();
    }

    @Test
    @Config(qualifiers = "w400dp-h250dp")
    public void theFabTakesTheShownListBackToItsNewestStory() {
        MainActivity main = startWithStories();
        RecyclerView home = list(main, 0);
        LinearLayoutManager layout = (LinearLayoutManager) home.getLayoutManager();
        // The News page is created before Home is scrolled, so the first loop pass can show it.
        list(main, 1);
        home.scrollBy(0, 2000);
        idle();
        // First with News shown the Home list must stay scrolled away; then with Home shown the
        // fab must bring it back to position 0.
        for (int shown = 1; shown >= 0; shown--) {
            list(main, shown);
            main.findViewById(R.id.fab).performClick();
            // Two seconds lets the smooth scroll finish.
            shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertEquals(shown == 0, layout.findFirstVisibleItemPosition() == 0);
        }
    }

    /**
     * Opens the drawer without animation and clicks the laid-out row whose label equals the string
     * resource, returning the fragment then in the container, or null when none is there. An
     * AssertionError with the label is thrown if no row matches.
     */
    static Fragment tapDrawer(MainActivity main, int name) {
        main.drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        idle();
        RecyclerView items = main.drawer.getRecyclerView();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = (TextView) items.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (text != null && text.getText().toString().equals(main.getString(name))) {
                items.getChildAt(i).performClick();
                idle();
                return main.getSupportFragmentManager().findFragmentById(R.id.container);
            }
        }
        throw new AssertionError(main.getString(name));
    }

    @Test
    public void theDrawerShowsTheAccountsAndOpensEveryScreen() {
        // Accounts are numbered from 1 up to USER_ACCOUNTS; the header is expected to show the
        // last one, account 2.
        getDefaultSharedPreferences(getApplication()).edit().putInt(MainActivity.USER_ACCOUNTS, 2).putString("username1", "Ann")
                .putString("email1", "ann@example.com").putString("username2", "Bob").putString("email2", "bob@example.com").commit();
        MainActivity main = start();
        View header = main.drawer.getHeader();
        assertEquals("Bob bob@example.com", text(header, com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name)
                + " " + text(header, com.mikepenz.materialdrawer.R.id.material_drawer_account_header_email));

        // Each of these entries starts an activity instead of filling the container.
        for (Object[] screen : new Object[][]{{R.string.drawer_favorites, FavoritesActivity.class},
                {R.string.drawer_reminder, LineupList.class}, {R.string.drawer_reminders, ReminderList.class},
                {R.string.drawer_youtube, YouTubeActivity.class}}) {
            tapDrawer(main, (Integer) screen[0]);
            opened(main, (Class<?>) screen[1]);
        }
        tapDrawer(main, R.string.settings);
        // The settings screen is built from the very intent the drawer started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened(main, SettingsActivity.class)).setup().get();
        assertNotNull(settings.findPreference("ntv_pref"));
        assertNotNull(settings.findPreference(NTVAPP.PUSH_NOTIFICATION));

        // The lineup entry places a bare ExpandableListView in the container rather than a
        // fragment, hence null.
        assertNull(tapDrawer(main, R.string.drawer_lineup));
        ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
        assertTrue(((ExpandableListView) container.getChildAt(0)).getExpandableListAdapter() instanceof ExpandableAdapter);
        assertTrue(tapDrawer(main, R.string.drawer_reports) instanceof NreportStoriesFragment);
        int[] about = {R.string.drawer_about_ntv, R.string.drawer_about_app, R.string.drawer_developer};
        // The three about entries reuse one fragment type and differ only in the "position"
        // argument 0, 1 and 2.
        for (int i = 0; i < 3; i++) assertEquals(i, tapDrawer(main, about[i]).getArguments().getInt("position"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.developerView).getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        // Going Home hides the container and shows the tab pager again.
        tapDrawer(main, R.string.drawer_home);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void pushMessagesReachTheScreen() {
        TestHost.bindMessengerService();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        // The first start on a fresh install asks about push notifications; accepting it lets
        // pushes be handled.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NTV would like to send you push notifications", shadowOf(alert).getMessage().toString());
        alert.getButton(BUTTON_POSITIVE).performClick();
        idle();

        // In front: the push service's ordered broadcast is answered and the story shown in the app.
        Map<String, String> data = new HashMap<>();
        data.put("category", "Sports");
        data.put("message", "{\"category\":{\"name\":\"Sports\"},\"title\":\"Sports latest\",\"newsItemId\":4}");
        // The listener service is created directly and given a message whose data carries the
        // category and a JSON story with newsItemId 4; idle delivers the broadcast it sends.
        Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived(new RemoteMessage("ntv", data));
        idle();
        assertEquals("Sports: Sports latest", text(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        // Story 4 is not stored yet, so there is no page to open.
        assertEquals(View.GONE, main.findViewById(android.support.design.R.id.snackbar_action).getVisibility());

        // From a notification: its message under its category title; the push question is not asked again;
        // the screen it replaces goes after it is made, and its lists still hide its progress indicator.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, new Intent(getApplication(), MainActivity.class)
                .putExtra("custom_notification", "Budget read today").putExtra("category", "BREAKING NEWS")).setup().get();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The notification's category becomes the dialog title and its custom_notification text
        // the message.
        assertEquals("BREAKING NEWS: Budget read today", text(dialog, android.support.v7.appcompat.R.id.alertTitle) + ": " + text(dialog, android.R.id.message));
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        // The first screen is torn down before stories are saved, so only the second receives the
        // loaded message.
        first.pause().stop().destroy();
        save();
        // The message is delivered straight to the handler, as the messenger service would after a
        // load.
        second.handleMessage(Message.obtain(null, MessengerService.MSG_DATA_LOADED));
        assertEquals(View.GONE, second.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void turningThePhoneKeepsACategoryTabMyReportsAndAnAdvertPage() {
        DatabaseHandler db = new DatabaseHandler(getApplication());
        // The report's email matches account 1 below, so "My reports" lists it.
        db.insertNReportStory("Flood", "News", "Custom", new ArrayList<String>(), "me@example.com");
        // The advert targets News and starts 600000 ms, ten minutes, before now in server time.
        db.insertAdvert("image", "News", "http://127.0.0.1:9/ad.jpg", "Acme Ltd", 7200,
                TestHost.serverTime("H:m").format(System.currentTimeMillis() - 600000L), "Buy");
        getDefaultSharedPreferences(getApplication()).edit().putInt(MainActivity.USER_ACCOUNTS, 1).putString("email1", "me@example.com").commit();
        save();
        TestHost.bindMessengerService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Selecting the Sports tab before saving lets the restored screen be checked on that tab.
        list(main.get(), 2);
        // Android ends the app in the background, then restores it.
        Bundle state = new Bundle();
        // Saving state then destroying mirrors the system ending a backgrounded app; setup(state)
        // restores from that bundle.
        main.saveInstanceState(state).pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup(state);
        idle();
        assertEquals("Sports latest", text(card(list(main.get(), 2), 0), R.id.titleView));
        tapDrawer(main.get(), R.string.drawer_reports);
        // Recreating while the reports page is shown must keep the container and its single
        // report.
        main.recreate();
        idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.container).getVisibility());
        assertEquals(1, ((RecyclerView) main.get().findViewById(R.id.recycler)).getAdapter().getItemCount());

        // News: "News latest", "News older", then the advert, shown beside the page opened.
        ActivityController<ArticleDetail> article = Robolectric.buildActivity(ArticleDetail.class,
                new Intent(getApplication(), ArticleDetail.class).putExtra("postCategory", "News").putExtra("storyID", 1)).setup();
        // The article screen is recreated too, so the advert page must survive a configuration
        // change.
        article.recreate();
        idle();
        ViewPager pager = (ViewPager) article.get().findViewById(R.id.pager);
        assertEquals("Buy", text(((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView(), R.id.adText));
    }

    /**
     * Exercises one card: like and unlike through the database, comment toggling, share and open.
     * nid must be the card's story id and title its title.
     */
    static void useCard(MainActivity main, RecyclerView list, int position, int nid, String title) {
        DatabaseHandler db = new DatabaseHandler(main);
        card(list, position).findViewById(R.id.actionLike).performClick();
        assertTrue(db.isFavorite(nid));
        // Rebinding makes the like button read the stored favourite rather than keep its clicked
        // state.
        list.getAdapter().notifyDataSetChanged();
        idle();
        View card = card(list, position);
        assertTrue(((LikeButton) card.findViewById(R.id.actionLike)).isLiked());
        card.findViewById(R.id.actionLike).performClick();
        assertFalse(db.isFavorite(nid));

        // Each tap on add comment flips the comments area, first to visible, then back to gone.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            card.findViewById(R.id.addComment).performClick();
            assertEquals(visibility, card.findViewById(R.id.commentsLayout).getVisibility());
        }

        card.findViewById(R.id.actionShare).performClick();
        // Share starts a chooser; the real share intent is inside it as EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a blank line, then a link ending in the story id.
        assertEquals(title + "\n\nhttps://ntv.example/" + nid, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(title, share.getStringExtra(Intent.EXTRA_TITLE));

        card.performClick();
        assertEquals(title, opened(main, ArticleDetail.class).getStringExtra("postTitle"));
    }
}
