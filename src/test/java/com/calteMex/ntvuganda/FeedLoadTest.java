/*
 * Drives the news feed end to end against the real MessengerService, with a MockWebServer serving
 * the feed. setUp writes the server's URL into the feedBaseUrl preference, and each test enqueues
 * its responses in the order its loads will use them. A ServiceManager bound in bindService
 * records each reply's what code in whats and any error text in errors. Tests start loads through
 * the intro, pull-to-refresh, direct MSG_LOAD_DATA messages or the background alarm. They poll
 * with waitFor until the expected code or row appears, then check the content provider tables,
 * preferences, requests and on-screen cards.
 */
package com.calteMex.ntvuganda;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteMex.ntvuganda.databases.DatabaseContract;
import com.calteMex.ntvuganda.fragments.HomeScreenFragment;
import com.calteMex.ntvuganda.service.MessengerService;
import com.calteMex.ntvuganda.service.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.calteMex.ntvuganda.TestHost.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feed: load, save, refresh in the background and clear old stories, through the real service. */
@RunWith(RobolectricTestRunner.class)
public class FeedLoadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final MockWebServer server = new MockWebServer();
    /**
     * The what code of every message the bound client receives, in arrival order. It includes the
     * 3 that bindService waits for, because several tests compare the whole sequence.
     */
    private final List<Integer> whats = new ArrayList<>();
    /**
     * Each failed load in these tests adds two entries here, so the error-counting waits below
     * step by two.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Assigned by bindService. refresh and the direct MSG_LOAD_DATA sends go through it, so
     * bindService must run before them.
     */
    private ServiceManager manager;

    @Before
    public void setUp() throws Exception {
        // The server must be running before url() is called. The base ends in "/", and the loads
        // append "stories-data?timestamp=..." to it, as the request paths asserted below show.
        server.start();
        prefs.edit().putString("feedBaseUrl", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void introLoadsTheFeedSavesItOnceAndACardShowsItsStorysTime() throws Exception {
        // The third argument of node is the category and the fourth the major category. These four
        // stories give three categories and two major categories, as the row counts below confirm.
        server.enqueue(feed(node(201, "Story 201", "News", "News", 300), node(202, "Story 202", "News", "News", 130),
                node(203, "Story 203", "Sports", "Sports", 180), node(204, "Story 204", "Obituaries", "News", 60)));
        // Taken before the load so that lastRefreshTime can be bounded on both sides.
        long before = System.currentTimeMillis();
        // Bound before the intro starts so the client sees every code the intro's load produces.
        bindService();
        // Built from the package's launch intent, as a launcher start would be.
        Robolectric.buildActivity(IntroActivity.class, app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName())).setup();
        waitFor(() -> whats.contains(10));

        // The exact sequence is the bind's 3, then 16 and 10 from the one load. Any second load or
        // error code would lengthen the list.
        assertEquals(Arrays.asList(3, 16, 10), whats);
        // With no earlier refresh stored, the request carries timestamp=0.
        assertEquals("/stories-data?timestamp=0", server.takeRequest().getPath());
        // rows returns a TreeMap, so the names print sorted. In this feed, Obituaries, filed under
        // the News major category, is stored with enabled 0.
        assertEquals("{News=1, Obituaries=0, Sports=1}",
                rows(DatabaseContract.CategoryEntry.CONTENT_URI, "cat_name", "enabled").toString());
        // Two distinct major-category names, News and Sports, give two rows.
        assertEquals(2, rows(DatabaseContract.MajorCategoryEntry.CONTENT_URI, "m_cat_name", "_id").size());
        assertEquals(4, stories().size());
        // lastRefreshTime is in milliseconds and lastLoadTime is the same moment in whole seconds,
        // for example 5123 becomes 5.
        long refreshed = prefs.getLong("lastRefreshTime", 0);
        assertTrue(refreshed >= before && refreshed <= System.currentTimeMillis());
        assertEquals(refreshed / 1000, prefs.getLong("lastLoadTime", 0));

        // The News tab's newest card shows its story's time, not its category's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the pager's fragments time to read the stored stories before their cards are
        // collected.
        TestHost.settle(200);
        // Searches from the pager down, so cards from every tab created so far are gathered.
        List<String> cards = cards(main.findViewById(R.id.pager), new ArrayList<String>());
        // The whole card list is the failure message, so a mismatch shows what each card did
        // display.
        assertTrue(cards.toString(), cards.contains("Story 202: 2 hrs ago"));
    }

    @Test
    public void pullToRefreshRebuildsTheListNextLoadAsksOnlyForNewerStoriesAndOldOnesGo() throws Exception {
        // With clearOutAge 2, Story 301 (age value 10 * 24 * 60) is expected to be gone after the
        // second load, while 302 (24 * 60) stays.
        prefs.edit().putInt("clearOutAge", 2).commit();
        // The two responses are taken in order. The first refresh gets 301 and 302, and the second
        // gets 302 again plus 303.
        server.enqueue(feed(node(301, "Story 301", "News", "News", 10 * 24 * 60), node(302, "Story 302", "News", "News", 24 * 60)));
        server.enqueue(feed(node(302, "Story 302", "News", "News", 24 * 60), node(303, "Story 303", "Sports", "Sports", 5)));
        bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Needs the client from bindService, since refresh waits for a new 10 in whats.
        refresh(main);
        // After the first refresh, the home list shows only Story 302, dated "Yesterday" for its
        // 24 * 60 age value.
        assertEquals("[Story 302: Yesterday]", cards(home(main).getView(), new ArrayList<String>()).toString());
        // The last load is under an hour old: the intro does not ask again.
        Robolectric.buildActivity(IntroActivity.class).setup();
        TestHost.settle(300);
        assertEquals(1, server.getRequestCount());
        // Read before the second refresh overwrites it. The second request must carry exactly this
        // value.
        long refreshed = prefs.getLong("lastRefreshTime", 0);
        refresh(main);

        // takeRequest returns requests in the order they arrived: the first refresh sent 0, the
        // second the stored lastRefreshTime.
        assertEquals("/stories-data?timestamp=0", server.takeRequest().getPath());
        assertEquals("/stories-data?timestamp=" + refreshed, server.takeRequest().getPath());
        // Polled, because the refresh's 10 code alone is not waited on for 301's removal.
        waitFor(() -> !stories().containsKey("301"));
        // In TreeMap key order: 301 removed, 302 present, 303 added.
        assertEquals("[302, 303]", stories().keySet().toString());
        // Only News and Sports categories were served, so two category rows remain.
        assertEquals(2, rows(DatabaseContract.CategoryEntry.CONTENT_URI, "cat_name", "enabled").size());
    }

    @Test
    public void offlineTheLoadStopsAndTheScreenSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to a disconnected Wi-Fi, so the load stops before sending any
        // request.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle(100);
        // Started directly rather than through refresh(), which waits for a 10 code that never
        // comes here.
        main.startRefresh(home(main));
        waitFor(() -> whats.contains(9));

        // After the bind's 3, the load gives 7 and 9 instead of the 16 and 10 of a successful
        // load.
        assertEquals(Arrays.asList(3, 7, 9), whats);
        String offline = "There is no internet connection.";
        // Two replies carry the same offline text, and both are recorded.
        assertEquals(Arrays.asList(offline, offline), errors);
        // The same text is also shown as a toast.
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // No request reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anAnswerThatCannotBeReadIsReportedAndNothingIsStored() throws Exception {
        // Three unreadable answers, one per load: an HTTP 500, an HTML page and an empty JSON
        // object.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>down</html>"));
        server.enqueue(new MockResponse().setBody("{}"));
        bindService();
        // Each load is sent only after the previous one has reported its two errors, so the
        // replies of different loads never interleave.
        for (int i = 0; i < 3; i++) {
            manager.sendMessageToService(MessengerService.MSG_LOAD_DATA);
            // Copied into a final local so the lambda can use it.
            final int count = i + 1;
            waitFor(() -> errors.size() == 2 * count);
        }

        // After the bind's 3, each of the three failed loads gives 16, 7, 9.
        assertEquals(Arrays.asList(3, 16, 7, 9, 16, 7, 9, 16, 7, 9), whats);
        // Index 5 is the second error of the third load, the one answered with "{}".
        assertEquals("The News Feed could not be read.", errors.get(5));
        // A failed load writes no lastRefreshTime and stores no story.
        assertFalse(prefs.contains("lastRefreshTime"));
        assertEquals(0, stories().size());
    }

    @Test
    public void theServiceStopsWhenItsLastClientHasGoneAndTheLoadHasEnded() throws Exception {
        // The first pass loads one story successfully, and the second pass gets a 500.
        server.enqueue(feed(node(501, "Story 501", "News", "News", 5)));
        server.enqueue(new MockResponse().setResponseCode(500));
        for (int i = 0; i < 2; i++) {
            // Cleared because each pass binds again and bindService waits for a fresh 3.
            whats.clear();
            // A new service instance is bound on each pass, and that instance's self-stop is what
            // gets checked.
            MessengerService service = bindService();
            manager.sendMessageToService(MessengerService.MSG_LOAD_DATA);
            if (i == 0) waitFor(() -> whats.contains(10)); // then the client goes during the second load
            // Unbinding removes the only client. The service must then stop itself, whether its
            // load ended before the unbind (first pass) or was still running (second pass).
            manager.doUnbindService();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void backgroundRefreshFollowsTheSettingsAndItsAlarmLoads() throws Exception {
        server.enqueue(feed(node(401, "Story 401", "News", "News", 5)));
        server.enqueue(feed());
        // Bound without a ServiceManager client, since this test only needs the service running.
        MessengerService service = TestHost.bindMessengerService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With default settings there is exactly one alarm, RTC_WAKEUP, every hour.
        assertAlarm(alarms, AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_HOUR);
        // Changing loadInterval and rtcWakeup replaces that alarm rather than adding one: still
        // one alarm, now RTC every fifteen minutes.
        prefs.edit().putString("loadInterval", "15_mins").putBoolean("rtcWakeup", false).commit();
        assertAlarm(alarms, AlarmManager.RTC, AlarmManager.INTERVAL_FIFTEEN_MINUTES);

        // The alarm starts the service with ACTION_LOAD, which loads; so does the broadcast.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Robolectric records the start instead of running it, so the recorded intent is handed to
        // onStartCommand by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessengerService.ACTION_LOAD, started.getAction());
        service.onStartCommand(started, 0, 1);
        waitFor(() -> stories().containsKey("401"));
        // The second enqueued response, an empty feed, is requested by this broadcast.
        app.sendBroadcast(new Intent(MessengerService.ACTION_LOAD));
        waitFor(() -> server.getRequestCount() == 2);

        // Turning loadInBackground off removes the alarm altogether.
        prefs.edit().putBoolean("loadInBackground", false).commit();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * Requires exactly one scheduled alarm, so a settings change that adds an alarm instead of
     * replacing it fails here.
     */
    private static void assertAlarm(ShadowAlarmManager alarms, int type, long interval) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(type, alarms.getScheduledAlarms().get(0).getType());
        assertEquals(interval, alarms.getScheduledAlarms().get(0).getIntervalMs());
    }

    /**
     * Binds the real service, then a ServiceManager whose handler records each message's what code
     * and error text. It returns only after the first 3 arrives, so every test starts from a known
     * whats list.
     */
    private MessengerService bindService() throws Exception {
        MessengerService service = TestHost.bindMessengerService();
        manager = new ServiceManager(app, message -> {
            whats.add(message.what);
            String error = message.getData().getString(MessengerService.KEY_ERROR_MESSAGE);
            if (error != null) errors.add(error);
        });
        manager.doBindService();
        waitFor(() -> whats.contains(3));
        return service;
    }

    /**
     * Returns the first HomeScreenFragment among the activity's fragments, or null if none is
     * attached.
     */
    private static HomeScreenFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeScreenFragment) return (HomeScreenFragment) f;
        return null;
    }

    /** A pull to refresh on the home list, as its swipe asks the activity. */
    private void refresh(MainActivity main) throws Exception {
        // Counts the 10 codes already seen, so the wait ends on this refresh's 10 and not on one
        // from an earlier load.
        int loaded = Collections.frequency(whats, 10);
        main.startRefresh(home(main));
        waitFor(() -> Collections.frequency(whats, 10) > loaded);
    }

    /**
     * Checks up to 100 times, settling 50 between checks, then fails with "timed out" if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) TestHost.settle(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Map<String, String> stories() {
        return rows(DatabaseContract.StoryEntry.CONTENT_URI, "nid", "title");
    }

    /**
     * Reads two columns from every row into a TreeMap, so keys come out sorted and a repeated key
     * keeps its last value. The cursor is closed by try-with-resources.
     */
    private Map<String, String> rows(Uri uri, String key, String value) {
        Map<String, String> rows = new TreeMap<>();
        try (Cursor c = app.getContentResolver().query(uri, new String[]{key, value}, null, null, null)) {
            while (c.moveToNext()) rows.put(c.getString(0), c.getString(1));
        }
        return rows;
    }

    /** "title: date" of every card on screen, on the home list and the category tabs. */
    private static List<String> cards(View view, List<String> out) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                // Tab cards have titleView and cardDatePosted, while home-list cards use title and
                // mDatePosted. A child with neither title id adds nothing.
                boolean tab = card.findViewById(R.id.titleView) != null;
                TextView title = card.findViewById(tab ? R.id.titleView : R.id.title);
                TextView date = card.findViewById(tab ? R.id.cardDatePosted : R.id.mDatePosted);
                if (title != null) out.add(title.getText() + ": " + date.getText());
            }
        } else if (view instanceof ViewGroup) {
            // Recurses through containers until it reaches RecyclerViews. It does not search
            // further inside a RecyclerView's cards.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cards(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * A response whose body is TestHost.feed of the given story strings. Calling it with no
     * stories gives the empty feed used for the broadcast load.
     */
    private static MockResponse feed(String... stories) {
        return new MockResponse().setBody(TestHost.feed(stories));
    }
}
