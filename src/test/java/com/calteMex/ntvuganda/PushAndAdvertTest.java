/*
 * Drives the app's push handling and advert scheduling under Robolectric. push turns key/value
 * pairs into a RemoteMessage for one GCMListenerService, and each test then checks what followed:
 * AdvertService start intents, alarms, database rows, notifications, dialogs or snackbars. Advert
 * tests chain startedAdvertService, run and alarm: the intent a push queued is replayed through a
 * real AdvertService, and the alarm that service set is found and run in turn. setUp shifts the
 * default time zone so the device clock reads midday and tearDown puts it back, while `now` fixes
 * one instant for every advert of a test.
 */
package com.calteMex.ntvuganda;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calteMex.ntvuganda.adapters.PostFragmentAdapter;
import com.calteMex.ntvuganda.ads.AdvertService;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.pushNotifications.GCMListenerService;
import com.calteMex.ntvuganda.pushNotifications.PushNotificationAlert;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static com.calteMex.ntvuganda.TestHost.feed;
import static com.calteMex.ntvuganda.TestHost.idle;
import static com.calteMex.ntvuganda.TestHost.node;
import static com.calteMex.ntvuganda.TestHost.save;
import static com.calteMex.ntvuganda.TestHost.serverTime;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndAdvertTest {
    /**
     * One minute in milliseconds, so that minutes * MIN turns advert and alarm offsets into clock
     * times.
     */
    private static final long MIN = 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences MainActivity reads; tests set its "shown" and "pushNotification" keys before
     * starting screens.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.PREFS_FILE_NAME, 0);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Taken at construction, before setUp changes the default, so that tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * View ids of an alert dialog's title and message, read through dialogText.
     */
    private final int title = android.support.v7.appcompat.R.id.alertTitle, message = android.R.id.message;
    /** One clock for a test's adverts, so that a repeated push names the same minute. */
    private final long now = System.currentTimeMillis();
    private DatabaseHandler db;
    /**
     * Made lazily by the first push and kept for the rest of the test.
     */
    private GCMListenerService service;

    @Before
    public void setUp() {
        // Marks the push question as answered so started activities skip that alert; the alert
        // test removes the key to see it.
        prefs.edit().putBoolean("shown", true).commit();
        TestHost.bindMessengerService();
        db = new DatabaseHandler(app);
        // Midday on the device, so an advert's start and expiry fall on today as insertAdvert puts them.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        // A SimpleDateFormat keeps the zone it had when made, so the static formatter must follow
        // the new default or it would read times in the old zone.
        DatabaseHandler.sdf.setTimeZone(TimeZone.getDefault());
    }

    @After
    public void tearDown() {
        // The default zone and the static formatter outlive the test in the same JVM, so both are
        // restored.
        TimeZone.setDefault(zone);
        DatabaseHandler.sdf.setTimeZone(zone);
    }

    /**
     * keyValues alternate key and value; an odd count throws on the last key.
     */
    private void push(String... keyValues) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // One service receives every push, as on a device while it runs.
        if (service == null) service = Robolectric.buildService(GCMListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage("/topics/news", data));
        // Lets work the service started on other threads post back to the main looper and run.
        TestHost.settle(300);
    }

    /** An advert starting minutes from now, sent in the server's time (GMT+3). */
    private void pushAdvert(String cat, String image, long minutes, int seconds) throws InterruptedException {
        // The message is an advert node as the server sends it: start time is now plus minutes,
        // written H:mm in GMT+3, so -2 means two minutes ago; duration is in seconds; owner "acme"
        // and id 7.
        push("category", "ad", "message", "{\"nodes\":[{\"node\":{\"description\":\"Buy " + cat + "\",\"cat\":\"" + cat
                + "\",\"type\":\"banner\",\"time\":\"" + serverTime("H:mm").format(new Date(now + minutes * MIN))
                + "\",\"duration\":" + seconds + ",\"owner\":\"acme\",\"image\":\"http://127.0.0.1:9/" + image + "\",\"id\":7}}]}");
    }

    /**
     * Pops started services, skipping those with no component, and checks the first named one is
     * AdvertService with this action.
     */
    private Intent startedAdvertService(String action) {
        Intent started;
        do started = shadowOf(app).getNextStartedService(); while (started.getComponent() == null);
        assertEquals(AdvertService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
        return started;
    }

    /** Starts AdvertService as Android does and waits for its worker thread. */
    private void run(Intent intent) throws InterruptedException {
        // startCommand with start id 7, then polls up to 100 times 50 ms (5 s) until the service
        // has called stopSelf with that id, meaning its worker finished.
        ServiceController<AdvertService> controller = Robolectric.buildService(AdvertService.class, intent).create();
        controller.startCommand(0, 7);
        for (int i = 0; i < 100 && shadowOf(controller.get()).getStopSelfId() != 7; i++) Thread.sleep(50);
    }

    /** The intent of the alarm set with this action, checked to be due about minutes from now. */
    private Intent alarm(String action, long minutes) {
        // Scans every scheduled alarm for the first with this action; its trigger must lie within
        // two minutes of the expected time, e.g. a REMOVE for an advert started 2 minutes ago for
        // 3600 s is due in 58.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (!action.equals(intent.getAction())) continue;
            assertEquals(minutes * MIN, a.getTriggerAtMs() - System.currentTimeMillis(), 2 * MIN);
            return intent;
        }
        throw new AssertionError("no alarm " + action);
    }

    /** Stories of "News" from nid on, saved the way the feed saves them. */
    private void saveStories(int nid, String... titles) {
        String[] nodes = new String[titles.length];
        // Ids run nid, nid+1, ..., with category and major "News", created now.
        for (int i = 0; i < titles.length; i++) nodes[i] = node(nid + i, titles[i], "News", "News", 0);
        save(feed(nodes));
    }

    private static int adverts(Fragment list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.getView().findViewById(R.id.recyclerView)).getAdapter();
        int n = 0;
        // Summing view types counts adverts only while every other row type is 0.
        for (int i = 0; i < adapter.getItemCount(); i++) n += adapter.getItemViewType(i); // advert rows are type 1
        return n;
    }

    private static NewsItem pageShown(ArticleDetail article) {
        // postItems is a static list, so it holds the items of the ArticleDetail built last; the
        // pager's current index picks the shown one.
        return (NewsItem) PostFragmentAdapter.postItems.get(((ViewPager) article.findViewById(R.id.pager)).getCurrentItem());
    }

    private Notification onlyNotification() throws InterruptedException {
        // Waits up to 50 times 200 ms (10 s) for the first notification to appear.
        for (int i = 0; i < 50 && shadowOf(nm).getAllNotifications().isEmpty(); i++) TestHost.settle(200); // a picture loading
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        // Cleared so that the next call sees only notifications posted after it.
        nm.cancelAll();
        return all.get(0);
    }

    /** Title and text of a notification. */
    private static String texts(Notification n) {
        // Joins with "|", e.g. "Sale|Half price".
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String story(int nid, String title, String picture) {
        // The message of a story push: category name, title, story id and picture address.
        return "{\"category\":{\"name\":\"News\"},\"title\":\"" + title + "\",\"newsItemId\":" + nid + ",\"thumnailURL\":\"" + picture + "\"}";
    }

    @Test
    public void activeAdvertShowsInItsListsAndPagesAndIsRemovedAtExpiry() throws Exception {
        saveStories(201, "Budget read", "Roads cut");
        // Started two minutes ago for an hour; its CREATE intent is kept so the removal can be run
        // later.
        pushAdvert("main", "main.png", -2, 3600);
        Intent create = startedAdvertService("CREATE");
        pushAdvert("News", "news.png", -2, 3600);
        startedAdvertService("CREATE");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle(300);
        // Index 0 is the home tab and 1 the News tab.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments(); // home, News, Glide's
        assertEquals(1, adverts(tabs.get(0)));
        assertEquals(1, adverts(tabs.get(1)));

        Intent detail = new Intent(app, ArticleDetail.class).putExtra("postCategory", "News").putExtra("storyID", 201);
        ArticleDetail article = Robolectric.buildActivity(ArticleDetail.class, detail).setup().get();
        // Two saved stories plus the News advert make three pages; index 2 is the advert.
        assertEquals(3, PostFragmentAdapter.postItems.size());
        ((ViewPager) article.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        assertEquals("Buy News", ((TextView) article.findViewById(R.id.adText)).getText().toString());

        run(create);
        // Running CREATE sets the REMOVE alarm due at 60 - 2 = 58 minutes; only the main advert's
        // removal runs, so the News advert stays.
        run(alarm("REMOVE", 58));
        assertTrue(db.getAdverts("main").isEmpty());
        assertEquals(1, db.getAdverts("News").size());
    }

    @Test
    public void expiredFutureAndRepeatedAdverts() throws Exception {
        // Started three hours ago for 60 s, so already expired: no service is started and nothing
        // is stored.
        pushAdvert("main", "old.png", -180, 60);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(db.getAdverts("main").isEmpty());

        // Starts in 120 minutes for 10: nothing is stored until the ACTIVATE alarm runs, and
        // removal is due at 120 + 10 = 130.
        pushAdvert("main", "later.png", 120, 600);
        assertTrue(db.getAdverts("main").isEmpty());
        run(startedAdvertService("FUTURE"));
        run(alarm("ACTIVATE", 120));
        assertEquals(1, db.getAdverts("main").size());
        alarm("REMOVE", 130);

        pushAdvert("main", "now.png", -2, 600);
        int id = startedAdvertService("CREATE").getIntExtra("_id", 0);
        // Same image and same minute, because `now` is shared, with the same duration: nothing new
        // is started.
        pushAdvert("main", "now.png", -2, 600);
        assertNull(shadowOf(app).getNextStartedService());
        // Same advert with a longer duration reuses the row id; the table holds this row and the
        // later one, 2 in all.
        pushAdvert("main", "now.png", -2, 3600);
        assertEquals(id, startedAdvertService("CREATE").getIntExtra("_id", 0));
        assertEquals(2, db.getAdverts("main").size());
        Cursor row = db.getAdvert(id);
        row.moveToFirst();
        SimpleDateFormat hm = new SimpleDateFormat("H:mm");
        // Expiry is start plus 60 minutes, so the 3600 s duration replaced the earlier 600 s.
        assertEquals(hm.parse(row.getString(row.getColumnIndex("startTime"))).getTime() + 60 * MIN,
                hm.parse(row.getString(row.getColumnIndex("expiryTime"))).getTime());
        row.close();
    }

    @Test
    public void anAdvertWithoutPictureIsNotStoredAndLeavesTheDatabaseFree() throws Exception {
        // With no picture insertAdvert stores nothing and returns 0.
        assertEquals(0, db.insertAdvert("banner", "main", null, "acme_7", 600, serverTime("H:mm").format(new Date(now)), "Buy"));
        // A screen reads on another thread than the push that came in.
        FutureTask<Boolean> read = new FutureTask<>(() -> db.getAdverts("main").isEmpty());
        Thread reader = new Thread(read);
        // A daemon thread, so a reader that never returns cannot keep the JVM alive; get fails
        // after 10 s instead.
        reader.setDaemon(true);
        reader.start();
        assertTrue(read.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void customBreakingAndAdvertNotificationsShowTheirTexts() throws Exception {
        push("category", "custom", "message", "Vote today");
        // Two custom pushes give two notifications; neither replaces the other.
        push("category", "custom", "message", "Polls close at 4");
        List<Notification> custom = shadowOf(nm).getAllNotifications();
        assertEquals(2, custom.size());
        for (Notification n : custom) {
            // Opening each notification's intent shows its message in a dialog under the app's
            // name.
            Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
            assertEquals(texts(n), "NTV Uganda|" + dialogText(message));
        }
        nm.cancelAll();

        push("category", "breakingnews", "type", "custom", "message", "Floods in Kasese");
        Notification breaking = onlyNotification();
        assertEquals("BREAKING NEWS|Floods in Kasese", texts(breaking));
        Robolectric.buildActivity(MainActivity.class, shadowOf(breaking.contentIntent).getSavedIntent()).setup();
        assertEquals("BREAKING NEWS", dialogText(title));

        // An advert notification: its JSON gives title, text and the address the tap opens with
        // ACTION_VIEW.
        push("category", "notificationAD", "message", "{\"message\":\"Half price\",\"title\":\"Sale\",\"url\":\"http://shop.example/\"}");
        Notification ad = onlyNotification();
        assertEquals("Sale|Half price", texts(ad));
        Intent open = shadowOf(ad.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://shop.example/", open.getDataString());
    }

    @Test
    public void storyPushShowsInTheAppWhileMainActivityIsInFront() throws Exception {
        prefs.edit().putBoolean("pushNotification", true).commit();
        saveStories(301, "Budget read", "Roads cut");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With MainActivity in front the story goes to a snackbar as "category: title" instead of
        // a notification.
        push("category", "newsupdate", "message", story(301, "Budget read", "http://127.0.0.1:9/t.jpg"));

        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        TextView shown = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("newsupdate: Budget read", shown.getText().toString());
        // The snackbar's action opens ArticleDetail on that story.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(301, pageShown(Robolectric.buildActivity(ArticleDetail.class, open).setup().get()).getId());
    }

    @Test
    public void storyPushInTheBackgroundPostsANotificationThatOpensIt() throws Exception {
        // Before the user opts in, neither a push without category nor a news push posts anything.
        push("message", story(401, "Budget read", ""));
        push("category", "news", "message", story(401, "Budget read", ""));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        prefs.edit().putBoolean("pushNotification", true).commit();
        saveStories(401, "Budget read", "Roads cut");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 PNG served locally, so that the notification's large icon loads.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        push("category", "breakingnews", "type", "story", "message", story(401, "Budget read", server.url("/t.png").toString()));
        Notification withPicture = onlyNotification();
        server.shutdown();
        assertEquals("NTV: BREAKING NEWS|Budget read", texts(withPicture));
        assertNotNull(withPicture.getLargeIcon());
        // The tap opens a stack of activities; the last one is ArticleDetail on story 401.
        Intent[] stack = shadowOf(withPicture.contentIntent).getSavedIntents();
        assertEquals(401, pageShown(Robolectric.buildActivity(ArticleDetail.class, stack[stack.length - 1]).setup().get()).getId());

        // Not stored, and its picture does not load.
        push("category", "newsupdate", "message", story(499, "Rains continue", "http://127.0.0.1:9/t.jpg"));
        Notification plain = onlyNotification();
        assertNull(plain.getLargeIcon());
        Robolectric.buildActivity(MainActivity.class, shadowOf(plain.contentIntent).getSavedIntent()).setup();
        assertEquals("Rains continue", dialogText(message));
        assertEquals("NEWS UPDATE", dialogText(title));
    }

    @Test
    public void storyPushOfAnotherCategoryHasTheAppsNameAndBreakingNewsWithoutATypeIsAStory() throws Exception {
        prefs.edit().putBoolean("pushNotification", true).commit();
        // A category other than the news ones is titled with the app's name.
        push("category", "sports", "message", story(501, "Cranes win", ""));
        assertEquals("NTV Uganda|Cranes win", texts(onlyNotification()));
        // Breaking news with no type is handled as a story and titled "NTV: BREAKING NEWS".
        push("category", "breakingnews", "message", story(502, "Bridge opens", ""));
        assertEquals("NTV: BREAKING NEWS|Bridge opens", texts(onlyNotification()));
    }

    @Test
    public void pushNotificationAlertStoresTheAnswerAndAsksAgainWhenCancelled() throws Exception {
        prefs.edit().remove("shown").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The positive answer stores both keys as true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("pushNotification", false) && prefs.getBoolean("shown", false));

        prefs.edit().remove("shown").remove("pushNotification").commit();
        PushNotificationAlert.show(main);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling stores nothing, so the next show builds a new dialog.
        cancelled.cancel();
        idle();
        assertFalse(prefs.contains("shown"));
        PushNotificationAlert.show(main);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(cancelled, again);
        // The negative answer marks the question shown with pushNotification false.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("shown", false) && !prefs.getBoolean("pushNotification", false));
        // Once "shown" is set, show opens no dialog, so the latest stays the same one.
        PushNotificationAlert.show(main);
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
