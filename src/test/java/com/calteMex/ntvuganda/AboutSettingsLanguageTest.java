/*
 * Robolectric tests of the drawer's About entries, the settings list, and the language setting at
 * start and on a configuration change. tap and aboutAfterTapping drive the drawer by searching the
 * live view tree for an item's text. tapRow clicks a settings row by its key and lets the main
 * looper run, so the change lands before the getters read it. getters snapshots every NTVAPP
 * setting getter so defaults can be compared as one list, and FrenchUserApp stores a language
 * before the application starts.
 */
package com.calteMex.ntvuganda;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calteMex.ntvuganda.fragments.AboutFragment;
import com.calteMex.ntvuganda.programLineUp.Reminder.SettingsActivity;
import com.calteMex.ntvuganda.programLineUp.Reminder.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutSettingsLanguageTest {

    /**
     * Depth-first search from view for the drawer name text equal to name. The click goes to the
     * ancestor that sits directly in the RecyclerView, which is the whole row. It returns what
     * performClick returns, so a row that takes no click lets the search go on.
     */
    private static boolean tap(View view, String name) {
        if (view.getId() == R.id.material_drawer_name && name.equals(((TextView) view).getText().toString())) {
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), name)) return true;
        }
        return false;
    }

    /**
     * Fails the test when no drawer row has the entry's text; otherwise reads the text of textView
     * in what the tap opened.
     */
    private static String aboutAfterTapping(MainActivity main, int entry, int textView) {
        assertTrue(tap(main.getWindow().getDecorView(), main.getString(entry)));
        return ((TextView) main.findViewById(textView)).getText().toString();
    }

    /**
     * A tall screen, since RecyclerView makes views only for the rows that fit and tap can find
     * only those.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void aboutShowsTheNtvTextTheAppTextAndTheDeveloperView() {
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(aboutAfterTapping(main, R.string.drawer_about_ntv, R.id.contentTextView).startsWith("NTV-Uganda went on air"));
        assertTrue(aboutAfterTapping(main, R.string.drawer_about_app, R.id.contentTextView).startsWith("NTV GO is inspired"));
        // The developer entry shows its own view and hides the text view that the other two
        // entries use.
        assertTrue(aboutAfterTapping(main, R.string.drawer_developer, R.id.profile).startsWith("Sample Works Limited"));
        assertEquals(View.GONE, main.findViewById(R.id.contentTextView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.developerView).getVisibility());
        // Without arguments it shows the first text.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new AboutFragment()).commitNow();
        assertTrue(((TextView) main.findViewById(R.id.contentTextView)).getText().toString().startsWith("NTV-Uganda went on air"));
    }

    /**
     * The values of every setting getter in a fixed order, so List.equals compares them pair by
     * pair.
     */
    private static List<Object> getters() {
        return Arrays.<Object>asList(NTVAPP.showRemainingTime(), NTVAPP.isNightMode(), NTVAPP.getDateRange(),
                NTVAPP.getDateFormat(), NTVAPP.getBackgroundColor(), NTVAPP.getFontColor(), NTVAPP.getFontSize(),
                NTVAPP.is24Hours(), NTVAPP.isVibrate(), NTVAPP.isPushNotification(), NTVAPP.getRingtone(),
                NTVAPP.getSnoozeTime(), NTVAPP.isAutoSnooze());
    }

    /**
     * Clicks each row whose preference has the key, building its view without a convertView. It
     * then runs one second of main-looper work, so the click's effects, such as a dialog or a
     * stored value, have happened.
     */
    private static void tapRow(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void settingsShowEveryKeyWithTheGettersDefaultsAndAChangeIsWhatTheGettersRead() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = screen.getListView();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.add(((Preference) list.getAdapter().getItem(i)).getKey());
        }
        assertTrue(keys.containsAll(Arrays.asList(NTVAPP.TIME_OPTION, NTVAPP.TIME_FORMAT,
                NTVAPP.DATE_FORMAT, NTVAPP.NIGHT_MODE, NTVAPP.BACKGROUND_COLOR, NTVAPP.FONT_COLOR, NTVAPP.FONT_SIZE,
                NTVAPP.DATE_RANGE, NTVAPP.RINGTONE_PREF, NTVAPP.VIBRATE_PREF, NTVAPP.AUTO_SNOOZE, NTVAPP.SNOOZE_TIME,
                NTVAPP.PUSH_NOTIFICATION, "language", "ntv_pref")));
        assertEquals("NTV Uganda v1.0", screen.findPreference("ntv_pref").getSummary().toString());

        // The defaults the settings file applied are what each getter falls back to.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(screen);
        List<Object> withDefaults = getters();
        // commit, not apply, so the clearing is written before getters() reads again.
        sp.edit().clear().commit();
        assertEquals(getters(), withDefaults);
        // With readAgain set to true, the defaults are written back even though they were applied
        // before, so the taps below start from them.
        PreferenceManager.setDefaultValues(screen, R.xml.settings, true);

        // The default time format is 24 hours; tapping its row switches to the 12-hour form.
        assertEquals("20:05", Util.getActualTime(20, 5));
        tapRow(list, NTVAPP.TIME_FORMAT);
        assertEquals("8:05 PM", Util.getActualTime(20, 5));
        tapRow(list, NTVAPP.AUTO_SNOOZE);
        tapRow(list, NTVAPP.SNOOZE_TIME);
        // Picks the snooze time dialog's second item, which getSnoozeTime then reads as 10.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(NTVAPP.isAutoSnooze());
        assertEquals(10, NTVAPP.getSnoozeTime());
    }

    /**
     * The locale of the application's resources, which is what the language setting changes.
     */
    private static Locale locale() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().locale;
    }

    /** The app started again after the user chose French. */
    public static class FrenchUserApp extends NTVAPP {
        @Override
        public void onCreate() {
            // commit stores the choice synchronously, before NTVAPP's own onCreate runs.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("language", "fr").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = FrenchUserApp.class)
    public void theLanguageSettingIsAppliedAtStart() {
        assertEquals(new Locale("fr"), locale());
    }

    @Test
    public void theLanguageSettingIsAppliedOnConfigurationChange() {
        NTVAPP app = (NTVAPP) RuntimeEnvironment.getApplication();
        Locale original = locale();
        // "en-rGB" gives language en and country GB; an empty setting gives back the locale the
        // test began with.
        String[] settings = {"fr", "en-rGB", ""};
        Locale[] expected = {new Locale("fr"), new Locale("en", "GB"), original};
        for (int i = 0; i < settings.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", settings[i]).commit();
            // A copy of the current configuration, as the system would pass after a change.
            app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
            assertEquals(expected[i], locale());
        }
    }
}
