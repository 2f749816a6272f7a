package com.calteMex.ntvuganda;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.models.NewsResponse;
import com.calteMex.ntvuganda.service.MessengerService;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app and Robolectric leaves to the test: a bound MessengerService is
 * created for real and handed to every bindService call. Also the helpers several tests share:
 * the main looper, texts on screen and stories as the feed sends them.
 */
public final class TestHost {
    private TestHost() {
    }

    public static MessengerService bindMessengerService() {
        Application app = RuntimeEnvironment.getApplication();
        // No run leaves this machine: a feed that was not pointed elsewhere is refused at once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (!prefs.contains("feedBaseUrl")) prefs.edit().putString("feedBaseUrl", "http://127.0.0.1:9/").commit();
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessengerService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until it is empty, giving background threads time to post to it. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first TextView below v, v included, that shows exactly this text; null if none. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The app started from its launcher icon, with the service bound: the intro screen. */
    public static IntroActivity launchIntro() {
        bindMessengerService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calteMex.ntvuganda");
        return Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
    }

    /** A format for times as the server writes them, in its zone GMT+3. */
    public static SimpleDateFormat serverTime(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return format;
    }

    /** A story node as the feed sends it, its fields in the feed's order; created minutesAgo. */
    public static String node(int nid, String title, String synopsis, String video, String body, String path,
                              String category, String picture, long minutesAgo, String major) {
        String created = serverTime("EEE, dd MMM yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
        return "{\"node\":{\"nid\":\"" + nid + "\",\"title\":\"" + title + "\",\"field_synopsis\":\"" + synopsis
                + "\",\"field_video_video_url\":\"" + video + "\",\"body\":\"" + body + "\",\"path\":\"" + path
                + "\",\"term_node_tid\":\"" + category + "\",\"field_video\":\"" + picture + "\",\"created\":\"" + created
                + "\",\"major_category\":\"" + major + "\"}}";
    }

    /** A story with no synopsis, body, video or picture, at https://ntv.example/nid. */
    public static String node(int nid, String title, String category, String major, long minutesAgo) {
        return node(nid, title, "", "", "", "https://ntv.example/" + nid, category, "", minutesAgo, major);
    }

    /** The feed's answer with these nodes. */
    public static String feed(String... nodes) {
        return "{\"nodes\":[" + String.join(",", nodes) + "]}";
    }

    /** Stores the stories of a feed answer as a load stores them. */
    public static void save(String feed) {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).saveArticles(new Gson().fromJson(feed, NewsResponse.class),
                "test", RuntimeEnvironment.getApplication());
    }
}
