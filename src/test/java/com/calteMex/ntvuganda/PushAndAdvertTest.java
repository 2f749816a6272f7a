package com.calteMex.ntvuganda;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calteMex.ntvuganda.adapters.PostFragmentAdapter;
import com.calteMex.ntvuganda.ads.AdvertService;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.fragments.HomeScreenFragment;
import com.calteMex.ntvuganda.fragments.NewsListFragment;
import com.calteMex.ntvuganda.model.Advert;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.model.models.NewsResponse;
import com.calteMex.ntvuganda.pushNotifications.PushNotificationAlert;
import com.calteMex.ntvuganda.pushNotifications.GCMListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndAdvertTest {
    private static final long MIN = 60 * 1000;
    private Application app;
    private SharedPreferences prefs;
    private DatabaseHandler db;
    private TimeZone zone;
    private GCMListenerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(MainActivity.PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("shown", true).commit();
        TestHost.bindMessengerService();
        db = new DatabaseHandler(app);
        // Midday on the device, so an advert's start and expiry fall on today as insertAdvert puts them.
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        DatabaseHandler.sdf.setTimeZone(TimeZone.getDefault());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        DatabaseHandler.sdf.setTimeZone(zone);
    }

    private void push(String... keyValues) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // One service receives every push, as on a device while it runs.
        if (service == null) service = Robolectric.buildService(GCMListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage("/topics/news", data));
        TestHost.settle(300);
    }

    /** An advert push; start is minutes from now, sent as the server's time (GMT+3). */
    private void pushAdvert(String cat, String image, long startMinutes, int duration) throws InterruptedException {
        SimpleDateFormat hm = new SimpleDateFormat("H:mm");
        hm.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        String time = hm.format(new Date(System.currentTimeMillis() + startMinutes * MIN));
        push("category", "ad", "message", "{\"nodes\":[{\"node\":{\"description\":\"Buy " + cat + "\",\"cat\":\"" + cat
                + "\",\"type\":\"banner\",\"time\":\"" + time + "\",\"duration\":" + duration
                + ",\"owner\":\"acme\",\"image\":\"" + image + "\",\"id\":7}}]}");
    }

    /** Starts AdvertService as Android does and waits for its worker to finish. */
    private void runAdvertService(Intent intent) throws InterruptedException {
        ServiceController<AdvertService> controller = Robolectric.buildService(AdvertService.class, intent).create();
        controller.startCommand(0, 7);
        for (int i = 0; i < 100 && shadowOf(controller.get()).getStopSelfId() != 7; i++) Thread.sleep(50);
    }

    private Intent nextAdvertService(String action) {
        Intent started;
        do started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null);
        assertEquals(AdvertService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
        return started;
    }

    /** The alarm set for the advert, fired now; checks it is due about minutes from now. */
    private Intent nextAlarm(String action, long minutes) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                assertEquals(minutes * MIN, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2 * MIN);
                return intent;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    private void saveStories(String... nidCategoryTitle) {
        StringBuilder json = new StringBuilder("{\"nodes\":[");
        for (int i = 0; i < nidCategoryTitle.length; i += 3) {
            json.append(i > 0 ? "," : "").append("{\"node\":{\"nid\":\"").append(nidCategoryTitle[i])
                    .append("\",\"title\":\"").append(nidCategoryTitle[i + 2]).append("\",\"field_synopsis\":\"s\",")
                    .append("\"field_video_video_url\":\"\",\"body\":\"<p>b</p>\",\"path\":\"p").append(i)
                    .append("\",\"term_node_tid\":\"")
                    .append(nidCategoryTitle[i + 1]).append("\",\"field_video\":\"http://127.0.0.1:9/t.jpg\",")
                    .append("\"created\":\"Tue, 14 Mar 2017 10:0").append(i / 3).append(":00\",\"major_category\":\"News\"}}");
        }
        db.saveArticles(new Gson().fromJson(json + "]}", NewsResponse.class), "test", app);
    }

    private static int adverts(Fragment fragment) {
        RecyclerView.Adapter<?> list = ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        int n = 0;
        for (int i = 0; i < list.getItemCount(); i++) n += list.getItemViewType(i);
        return n;
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        nm.cancelAll();
        return all.get(0);
    }

    /** A view's text in the dialog on screen. */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void activeAdvertShowsInItsListsAndPagesAndIsRemovedAtExpiry() throws Exception {
        saveStories("201", "News", "Budget read", "202", "News", "Roads cut");
        pushAdvert("main", "http://127.0.0.1:9/main.png", -2, 3600);
        Intent create = nextAdvertService("CREATE");
        pushAdvert("News", "http://127.0.0.1:9/news.png", -2, 3600);
        nextAdvertService("CREATE");

        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle(300);
        int lists = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeScreenFragment || f instanceof NewsListFragment) lists += adverts(f);
        }
        assertEquals(2, lists);

        Intent detail = new Intent(app, ArticleDetail.class).putExtra("postCategory", "News").putExtra("storyID", 201);
        ArticleDetail article = Robolectric.buildActivity(ArticleDetail.class, detail).setup().get();
        assertEquals(3, PostFragmentAdapter.postItems.size());
        assertTrue(PostFragmentAdapter.postItems.get(2) instanceof Advert);
        ((ViewPager) article.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Buy News", ((TextView) article.findViewById(R.id.adText)).getText().toString());

        runAdvertService(create);
        runAdvertService(nextAlarm("REMOVE", 58));
        assertTrue(db.getAdverts("main").isEmpty());
        assertEquals(1, db.getAdverts("News").size());
    }

    @Test
    public void expiredFutureAndRepeatedAdverts() throws Exception {
        pushAdvert("main", "http://127.0.0.1:9/old.png", -180, 60);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(db.getAdverts("main").isEmpty());

        pushAdvert("main", "http://127.0.0.1:9/later.png", 120, 600);
        assertTrue(db.getAdverts("main").isEmpty());
        runAdvertService(nextAdvertService("FUTURE"));
        runAdvertService(nextAlarm("ACTIVATE", 120));
        assertEquals(1, db.getAdverts("main").size());
        nextAlarm("REMOVE", 130);

        pushAdvert("main", "http://127.0.0.1:9/now.png", -2, 600);
        int id = nextAdvertService("CREATE").getIntExtra("_id", 0);
        pushAdvert("main", "http://127.0.0.1:9/now.png", -2, 600);
        assertNull(shadowOf(app).getNextStartedService());
        pushAdvert("main", "http://127.0.0.1:9/now.png", -2, 3600);
        assertEquals(id, nextAdvertService("CREATE").getIntExtra("_id", 0));
        assertEquals(2, db.getAdverts("main").size());
        Cursor row = db.getAdvert(id);
        row.moveToFirst();
        SimpleDateFormat hm = new SimpleDateFormat("H:mm");
        assertEquals(hm.parse(row.getString(row.getColumnIndex("startTime"))).getTime() + 60 * MIN, hm.parse(row.getString(row.getColumnIndex("expiryTime"))).getTime());
        row.close();
    }

    @Test
    public void customBreakingAndAdvertNotificationsShowTheirTexts() throws Exception {
        push("category", "custom", "message", "Vote today");
        push("category", "custom", "message", "Polls close at 4");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(2, all.size());
        nm.cancelAll();
        for (Notification n : all) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            Robolectric.buildActivity(MainActivity.class, tap).setup();
            assertEquals(text(n, Notification.EXTRA_TEXT), dialogText(android.R.id.message));
        }

        push("category", "breakingnews", "type", "custom", "message", "Floods in Kasese");
        Notification breaking = onlyNotification();
        assertEquals("BREAKING NEWS", text(breaking, Notification.EXTRA_TITLE));
        assertEquals("Floods in Kasese", text(breaking, Notification.EXTRA_TEXT));
        Robolectric.buildActivity(MainActivity.class, shadowOf(breaking.contentIntent).getSavedIntent()).setup();
        assertEquals("BREAKING NEWS", dialogText(android.support.v7.appcompat.R.id.alertTitle));

        push("category", "notificationAD", "message", "{\"message\":\"Half price\",\"title\":\"Sale\",\"url\":\"http://shop.example/\"}");
        Notification ad = onlyNotification();
        assertEquals("Sale", text(ad, Notification.EXTRA_TITLE));
        assertEquals("Half price", text(ad, Notification.EXTRA_TEXT));
        Intent open = shadowOf(ad.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://shop.example/", open.getDataString());
    }

    private static String story(int nid, String title, String picture) {
        return "{\"category\":{\"name\":\"News\"},\"title\":\"" + title + "\",\"newsItemId\":" + nid
                + ",\"thumnailURL\":\"" + picture + "\"}";
    }

    private static NewsItem pageShown(ArticleDetail article) {
        return (NewsItem) PostFragmentAdapter.postItems.get(((ViewPager) article.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void storyPushShowsInTheAppWhileMainActivityIsInFront() throws Exception {
        prefs.edit().putBoolean("pushNotification", true).commit();
        saveStories("301", "News", "Budget read", "302", "News", "Roads cut");
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        push("category", "newsupdate", "message", story(301, "Budget read", "http://127.0.0.1:9/t.jpg"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        TextView shown = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("newsupdate: Budget read", shown.getText().toString());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(301, pageShown(Robolectric.buildActivity(ArticleDetail.class, open).setup().get()).getId());
    }

    @Test
    public void storyPushInTheBackgroundPostsANotificationThatOpensIt() throws Exception {
        push("message", story(401, "Budget read", "http://127.0.0.1:9/t.jpg"));
        push("category", "news", "message", story(401, "Budget read", "http://127.0.0.1:9/t.jpg"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        prefs.edit().putBoolean("pushNotification", true).commit();
        saveStories("401", "News", "Budget read", "402", "News", "Roads cut");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        server.start();
        push("category", "breakingnews", "type", "story", "message", story(401, "Budget read", server.url("/t.png").toString()));
        TestHost.settle(2000);
        server.shutdown();
        Notification withPicture = onlyNotification();
        assertEquals("NTV: BREAKING NEWS", text(withPicture, Notification.EXTRA_TITLE));
        assertEquals("Budget read", text(withPicture, Notification.EXTRA_TEXT));
        assertNotNull(withPicture.getLargeIcon());
        Intent[] stack = shadowOf(withPicture.contentIntent).getSavedIntents();
        assertEquals(401, pageShown(Robolectric.buildActivity(ArticleDetail.class, stack[stack.length - 1]).setup().get()).getId());

        push("category", "newsupdate", "message", story(499, "Rains continue", "http://127.0.0.1:9/t.jpg"));
        TestHost.settle(1000);
        Notification plain = onlyNotification();
        assertNull(plain.getLargeIcon());
        Robolectric.buildActivity(MainActivity.class, shadowOf(plain.contentIntent).getSavedIntent()).setup();
        assertEquals("Rains continue", dialogText(android.R.id.message));
        assertEquals("NEWS UPDATE", dialogText(android.support.v7.appcompat.R.id.alertTitle));
    }

    @Test
    public void pushNotificationAlertStoresTheAnswerAndAsksAgainWhenCancelled() throws Exception {
        prefs.edit().remove("shown").commit();
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("pushNotification", false));
        assertTrue(prefs.getBoolean("shown", false));

        prefs.edit().remove("shown").remove("pushNotification").commit();
        PushNotificationAlert.show(main);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("shown"));
        PushNotificationAlert.show(main);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(cancelled, again);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("shown", false));
        assertFalse(prefs.getBoolean("pushNotification", false));
        PushNotificationAlert.show(main);
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
