/*
 * Sets up app-wide state when the process starts: Firebase analytics, default preferences, the
 * reminder database, the androrm model list, a bundled program lineup, the saved language, the
 * Facebook SDK and Glide image loading for the navigation drawer. Static fields expose the
 * preferences, database and context, so the static getters work only after onCreate has run. Those
 * getters turn stored preference strings into typed settings values. The class also holds a lazily
 * created singleton with init and get accessors, and a list of foreground listeners.
 */
package com.calteMex.ntvuganda;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.Search.LogQuickSearch;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.databases.DatabaseHelper;
import com.calteMex.ntvuganda.languages.CustomLanguage;
import com.calteMex.ntvuganda.model.Program;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.DbHelper;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.orm.androrm.DatabaseAdapter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NTVAPP extends MultiDexApplication {
    public static final String TAG = "com.calteMex.ntvuganda.NTVAPP";

    /**
     * Singleton managed by init and get; separate from appContext, which onCreate sets to the
     * running application.
     */
    private static NTVAPP instance;

    public static final String TIME_OPTION = "time_option";
    public static final String TIME_FORMAT = "time_format";
    public static final String DATE_FORMAT = "date_format";

    public static final String NIGHT_MODE = "night_mode";
    public static final String BACKGROUND_COLOR = "bg_color";
    public static final String FONT_COLOR = "font_color";
    public static final String FONT_SIZE = "font_size";
    public static final String DATE_RANGE = "date_range";

    public static final String DEFAULT_DATE_FORMAT = "yyyy-M-d";
    public static final String RINGTONE_PREF = "ringtone_pref";
    public static final String VIBRATE_PREF = "vibrate_pref";
    public static final String AUTO_SNOOZE = "auto_snooze";
    public static final String DEFAULT_SNOOZE_TIME = "5";
    public static final String SNOOZE_TIME = "snooze_time";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static FirebaseAnalytics mFirebaseAnalytics;
    public static DbHelper dbHelper;
    public static SQLiteDatabase db;
    public static SharedPreferences sp;

    /**
     * Set in onCreate; context() returns null before then.
     */
    private static NTVAPP appContext;


    /**
     * Starts false, so isBackground reports true until it changes.
     */
    private static boolean foreground;
    private boolean paused = true;

    private Handler handler = new Handler();
    /**
     * Copy-on-write, so listeners may be added or removed while the list is being iterated without
     * a ConcurrentModificationException.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private Runnable check;

    public static final long CHECK_DELAY = 500;

    public interface Listener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    /**
     * The first call creates the shared instance; every later call returns that same object.
     */
    public static NTVAPP init(Application application) {
        if (instance == null) {
            instance = new NTVAPP();
        }
        return instance;
    }

    public static NTVAPP get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * With no instance yet, this needs the context's application context to be an Application,
     * else it throws IllegalStateException.
     */
    public static NTVAPP get(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            if (appContext instanceof Application) {
                init((Application) appContext);
            } else {
                throw new IllegalStateException("Foreground is not initialised and " +
                        "cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Never creates the instance; it throws unless an init or parameterised get ran earlier.
     */
    public static NTVAPP get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke " +
                        "at least once with parameterised init/get");
        }
        return instance;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static Context context() {
        return appContext;
    }

    @Override
    public void onCreate() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // With readAgain false the defaults from R.xml.settings are applied only once, so later
        // user choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be set before initializeDatabase, which hands appContext to DatabaseAdapter.
        appContext = this;

        dbHelper = new DbHelper(this);
        // The writable reminder database is opened at startup and kept in the static db for the
        // whole process.
        db = dbHelper.getWritableDatabase();

        initializeDatabase();
        storeLineUp();

        CustomLanguage.init(this, "language");

        // Called after the database and language setup above, so that state is ready first.
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());

        // The drawer loads images with Glide and clears the Glide request when a load is
        // cancelled.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Glide.clear(imageView);
            }

            // PROFILE gets the drawer's default placeholder, ACCOUNT_HEADER a 56 dp tile in the
            // primary color, "customUrlItem" a 56 dp red tile, and any other tag the library
            // default.
            @Override
            public Drawable placeholder(Context ctx, String tag) {
                //define different placeholders for different imageView targets
                //default tags are accessible via the DrawerImageLoader.Tags
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                }

                return super.placeholder(ctx, tag);
            }
        });
    }

    public static boolean showRemainingTime() {
        // Stored as a string; only "1" enables remaining-time display, and the default "0"
        // disables it.
        String value = sp.getString(TIME_OPTION, "0");
        return "1".equals(value);
    }

    public static boolean isNightMode() {
        return sp.getBoolean(NIGHT_MODE, false);
    }

    public static int getDateRange() {
        // List preferences store numbers as strings, so each is parsed; the default "0" gives 0,
        // and a non-numeric value throws NumberFormatException.
        String preferenceValue = sp.getString(DATE_RANGE, "0");
        return Integer.parseInt(preferenceValue);
    }

    public static String getDateFormat() {
        return sp.getString(DATE_FORMAT, DEFAULT_DATE_FORMAT);
    }

    public static int getBackgroundColor() {
        String preferenceValue = sp.getString(BACKGROUND_COLOR, "0");
        return Integer.parseInt(preferenceValue);
    }

    public static int getFontColor() {
        String preferenceValue = sp.getString(FONT_COLOR, "0");
        return Integer.parseInt(preferenceValue);
    }

    public static int getFontSize() {
        String preferenceValue = sp.getString(FONT_SIZE, "0");
        return Integer.parseInt(preferenceValue);
    }

    public static boolean is24Hours() {
        return sp.getBoolean(TIME_FORMAT, true);
    }

    public static boolean isVibrate() {
        return sp.getBoolean(VIBRATE_PREF, true);
    }

    public static boolean isPushNotification() {
        return sp.getBoolean(PUSH_NOTIFICATION, false);
    }

    public static String getRingtone() {
        // With nothing chosen, the system default notification sound URI is returned as a string.
        return sp.getString(RINGTONE_PREF, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public static int getSnoozeTime() {
        // With nothing stored, the default "5" parses to 5.
        String preferenceValue = sp.getString(SNOOZE_TIME, DEFAULT_SNOOZE_TIME);
        return Integer.parseInt(preferenceValue);
    }

    public static boolean isAutoSnooze() {
        return sp.getBoolean(AUTO_SNOOZE, false);
    }

    private void initializeDatabase() {
        // Every model class added here is registered with androrm; LogQuickSearch is currently the
        // only one.
        List models = new ArrayList(0);
        // insert your Models here
        models.add(LogQuickSearch.class);

        // get Database name from strings file
        DatabaseAdapter.setDatabaseName(getResources().getString(R.string.database_name));

        new DatabaseAdapter(appContext).setModels(models);
    }

    /**
     * Stores the week's lineup that ships with the app (res/raw/lineup.json, day_id as
     * Calendar.DAY_OF_WEEK) while no lineup is stored.
     */
    private void storeLineUp() {
        DatabaseHelper helper = new DatabaseHelper(this);
        // Any row in programLineup skips the import, so the bundled lineup only fills an empty
        // table and never duplicates rows.
        long stored = DatabaseUtils.queryNumEntries(helper.getDb(), "programLineup");
        helper.close();
        if (stored > 0) return;
        DatabaseHandler handler = new DatabaseHandler(this);
        Reader lineup = new InputStreamReader(getResources().openRawResource(R.raw.lineup));
        // Gson maps each JSON object to a Program, and one row is inserted per program.
        for (Program program : new Gson().fromJson(lineup, Program[].class)) {
            handler.insertProgramLineUp(program);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the language stored under "language" after each configuration change, just as
        // onCreate does.
        CustomLanguage.init(this, "language");
    }
}
