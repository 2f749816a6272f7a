/*
 * Drives the data layer through the app's own classes: categories and stories written by a feed
 * save, forecasts kept per location, a YouTube search call against a local mock server, the search
 * and staggered list adapters, and the search-log table made at start-up. Most tests save through
 * TestHost and then read back through DatabaseHandler, the content provider or the database file
 * opened read-only. That way they check both the handler's answers and what the tables actually
 * hold. Native graphics mode lets one test draw the staggered card's icon into a bitmap and
 * inspect its pixels.
 */
package com.calteMex.ntvuganda;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calteMex.ntvuganda.adapters.SearchAdapter;
import com.calteMex.ntvuganda.adapters.StaggeredViewAdapter;
import com.calteMex.ntvuganda.databases.DatabaseContract;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.databases.DatabaseProvider;
import com.calteMex.ntvuganda.model.DataModelIn;
import com.calteMex.ntvuganda.model.ItemsData;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.model.models.NewsResponse;
import com.calteMex.ntvuganda.model.models.Node_;
import com.calteMex.ntvuganda.service.ApiService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.calteMex.ntvuganda.TestHost.feed;
import static com.calteMex.ntvuganda.TestHost.node;
import static com.calteMex.ntvuganda.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Categories, weather, YouTube search and search rows, each through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the staggered card's icon is drawn for real
public class DataCallsTest {
    /**
     * One day in milliseconds, used for forecast dates before and after now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoriesSavedByALoadAreListedAndSwitched() {
        // Four stories in three categories, with News twice. Three categories are expected in
        // first-seen order, with Farming coming back disabled and News and Sports enabled.
        TestHost.save(feed(node(1, "Story 1", "News", "Main", 0), node(2, "Story 2", "Farming", "Main", 0),
                node(3, "Story 3", "Sports", "Main", 0), node(4, "Story 4", "News", "Main", 0)));
        DatabaseHandler db = new DatabaseHandler(app);

        assertEquals(3, db.getCategories().size());
        assertEquals("News", db.getCategories().get(0).getCategoryName());
        assertEquals(Arrays.asList("News", "Sports"), db.getEnabledCategories());
        assertEquals("Sports", db.getCategoriesEnabled().get(1).getCategoryName());
        assertEquals(Arrays.asList("Farming"), db.getDisabledCategories());

        // Enabling Farming and disabling News swaps them. Enabled names come back in _id order,
        // Farming before Sports.
        db.setCategoryEnabled("Farming", true);
        db.setCategoryEnabled("News", false);
        assertEquals(Arrays.asList("Farming", "Sports"), db.getEnabledCategories());
        assertEquals(Arrays.asList("News"), db.getDisabledCategories());
    }

    @Test
    public void categoriesSetTogetherEachTakeTheirOwnState() {
        TestHost.save(feed(node(1, "Story 1", "News", "Main", 0), node(2, "Story 2", "Farming", "Main", 0),
                node(3, "Story 3", "Sports", "Main", 0)));
        DatabaseHandler db = new DatabaseHandler(app);
        // The array sets all three rows at once, leaving only News off.
        db.setEnabledCategories(new boolean[]{false, true, true}); // _id 1 News, 2 Farming, 3 Sports
        assertEquals(Arrays.asList("Farming", "Sports"), db.getEnabledCategories());
        // The first list is switched on and the second off: News turns on, Sports turns off, and
        // Farming keeps its state.
        db.setCategoryStates(Arrays.asList("News"), new ArrayList<>(Arrays.asList("Sports")));
        assertEquals(Arrays.asList("News", "Farming"), db.getEnabledCategories());
        // An empty second list switches nothing off, so only Sports changes.
        db.setCategoryStates(Arrays.asList("Sports"), new ArrayList<String>());
        assertEquals(Arrays.asList("News", "Farming", "Sports"), db.getEnabledCategories());
    }

    @Test
    public void aSavedFeedKeepsItsKeysAndItsStoriesAreFoundByNid() throws Exception {
        // Sports sits in the third major category, and no category row has _id 3.
        String feed = feed(node(11, "Story 11", "News", "Main", 0), node(12, "Story 12", "News", "Extra", 0),
                node(13, "Story 13", "Sports", "Other", 0));
        TestHost.save(feed);
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("ntv.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // foreign_key_check returns one row per reference pointing at no parent row, so zero rows
        // means every saved key resolves.
        Cursor broken = file.rawQuery("PRAGMA foreign_key_check", null);
        assertEquals(0, broken.getCount());
        broken.close();
        file.close();

        // buildUriWithNumber is given the nid, and nid 13 finds Story 13.
        Cursor story = app.getContentResolver().query(DatabaseContract.StoryEntry.buildUriWithNumber(13),
                new String[]{"title"}, null, null, null);
        assertTrue(story.moveToFirst());
        assertEquals("Story 13", story.getString(0));
        story.close();
        // A story already saved gives its row's _id, as a new one does.
        Method addStory = DatabaseHandler.class.getDeclaredMethod("addStory", DatabaseProvider.class, Node_.class);
        addStory.setAccessible(true);
        // Story 13 was the third row written, so saving it again must give back _id 3 rather than
        // a new row's id.
        assertEquals(3L, addStory.invoke(new DatabaseHandler(app), app.getContentResolver()
                .acquireContentProviderClient(DatabaseContract.CONTENT_AUTHORITY).getLocalContentProvider(),
                new Gson().fromJson(feed, NewsResponse.class).getNodes().get(2).getNode()));
    }

    /**
     * Builds one forecast row in which only the location, date and description vary; the other
     * readings are fixed.
     */
    private static ContentValues forecast(long location, long date, String desc) {
        ContentValues cv = new ContentValues();
        cv.put("location_id", location);
        cv.put("date", date);
        cv.put("short_desc", desc);
        cv.put("weather_id", 800);
        cv.put("min", 17.0);
        cv.put("max", 28.0);
        cv.put("humidity", 60.0);
        cv.put("pressure", 1012.0);
        cv.put("wind", 3.0);
        cv.put("degrees", 90.0);
        return cv;
    }

    /**
     * Inserts a location through the provider, using the setting as the city name, and returns the
     * new row's _id parsed from the returned URI.
     */
    private long location(String setting) {
        ContentValues cv = new ContentValues();
        cv.put("location_setting", setting);
        cv.put("city_name", setting);
        cv.put("coord_lat", 0.3);
        cv.put("coord_long", 32.6);
        return android.content.ContentUris.parseId(
                app.getContentResolver().insert(DatabaseContract.LocationEntry.CONTENT_URI, cv));
    }

    /**
     * Joins short descriptions in cursor order with single spaces and closes the cursor, so each
     * cursor passed in is used up.
     */
    private static String days(Cursor c) {
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getString(c.getColumnIndex("short_desc"))).append(' ');
        c.close();
        return s.toString().trim();
    }

    @Test
    public void forecastsComeBackForThePreferredLocationFromTodayAndOldDaysGo() {
        // Gulu is stored as the preferred location, so reads that name no location go to Gulu's
        // rows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("location", "Gulu").commit();
        long gulu = location("Gulu"), kampala = location("Kampala");
        long now = System.currentTimeMillis();
        DatabaseHandler db = new DatabaseHandler(app);
        // All five rows go in, including the past one and Kampala's, so the bulk insert reports 5.
        assertEquals(5, db.insertWeatherUpdate(new ContentValues[]{
                forecast(gulu, now + 2 * DAY, "Rain"), forecast(gulu, now - 2 * DAY, "Old"),
                forecast(gulu, now, "Sun"), forecast(gulu, now + DAY, "Cloud"), forecast(kampala, now, "Haze")}));

        Cursor c = db.getWeatherData();
        // getWeatherData returns exactly the MainActivity.FORECAST_COLUMNS columns.
        assertEquals(MainActivity.FORECAST_COLUMNS.length, c.getColumnCount());
        c.moveToFirst();
        assertEquals("Gulu", c.getString(c.getColumnIndex("location_setting")));
        // Dates are stored normalized, so the first row's date equals normalizeDate(now) rather
        // than now itself.
        assertEquals(DatabaseContract.normalizeDate(now), c.getLong(c.getColumnIndex("date")));
        // Rewinds before the first row so days reads every row: Gulu's from today on, by date,
        // with the two-day-old Old left out.
        c.moveToPosition(-1);
        assertEquals("Sun Cloud Rain", days(c));
        // A URI carrying the location and a normalized date returns only that day's Cloud row.
        assertEquals("Cloud", days(app.getContentResolver().query(DatabaseContract.WeatherEntry.CONTENT_URI.buildUpon()
                .appendPath("Gulu").appendPath(Long.toString(DatabaseContract.normalizeDate(now + DAY))).build(),
                MainActivity.FORECAST_COLUMNS, null, null, null)));

        Time dayTime = new Time();
        dayTime.setToNow();
        // Deleting against today's Julian day removes only the row dated before today. Kampala's
        // Haze stays and sorts after Gulu's rows by location_id.
        db.deleteOldWeatherData(dayTime, Time.getJulianDay(now, dayTime.gmtoff));
        assertEquals("Sun Cloud Rain Haze", days(app.getContentResolver().query(
                DatabaseContract.WeatherEntry.CONTENT_URI, null, null, null, "location_id, date")));
    }

    @Test
    public void youTubeSearchParsesIntoTheModels() throws Exception {
        // The mock server serves one canned search page, so the call parses through Retrofit and
        // Gson without the network.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"kind\":\"youtube#searchListResponse\",\"etag\":\"e\","
                + "\"nextPageToken\":\"CAUQAA\",\"regionCode\":\"UG\","
                + "\"pageInfo\":{\"totalResults\":120,\"resultsPerPage\":5},\"items\":[{\"kind\":\"youtube#searchResult\","
                + "\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"abcDEF12345\"},\"snippet\":{\"publishedAt\":\"2017-03-14\","
                + "\"channelId\":\"UCntv\",\"title\":\"Evening News\",\"description\":\"d\",\"thumbnails\":{"
                + "\"default\":{\"url\":\"http://127.0.0.1/d.jpg\",\"width\":120,\"height\":90},"
                + "\"high\":{\"url\":\"http://127.0.0.1/h.jpg\",\"width\":480,\"height\":360}},"
                + "\"channelTitle\":\"NTV Uganda\"}}]}"));
        server.start();
        try {
            // The app's ApiService interface is built against the mock server's base URL with a
            // Gson converter.
            ApiService api = new Retrofit.Builder().baseUrl(server.url("/"))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
            // execute runs the call synchronously on the test thread, so the parsed body is ready
            // at once.
            DataModelIn page = api.searchChannelVideos("", "KEY", "UCntv", "snippet", "date", "5").execute().body();

            // takeRequest gives back the request the server received, to check the key parameter
            // and the /search path.
            RecordedRequest request = server.takeRequest();
            assertEquals("KEY", request.getRequestUrl().queryParameter("key"));
            assertEquals("/search", request.getRequestUrl().encodedPath());
            assertEquals("CAUQAA", page.getNextPageToken());
            assertEquals(Integer.valueOf(120), page.getPageInfo().getTotalResults());
            ItemsData item = page.getItems().get(0);
            assertEquals("abcDEF12345", item.getId().getVideoId());
            assertEquals("Evening News", item.getSnippet().getTitle());
            assertEquals("NTV Uganda", item.getSnippet().getChannelTitle());
            assertEquals(90, item.getSnippet().getThumbnails().getDefault().getHeight());
            assertEquals("http://127.0.0.1/h.jpg", item.getSnippet().getThumbnails().getHigh().getUrl());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void searchAndStaggeredRowsShowTheirStories() {
        // Two hours plus one extra minute back, so the staggered card reads 2 hrs.
        long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000 - 60000;
        ArrayList<NewsItem> items = new ArrayList<>();
        items.add(new NewsItem(false, "Budget read", "Spending up", "b", twoHoursAgo, "Business", "", "", 1, "/a"));
        items.add(new NewsItem(false, "Cranes win", "2-0 at home", "b", twoHoursAgo, "Sports", "", "", 2, "/b"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);

        // The adapter is set on a real ListView in an activity so rows are laid out; idle lets
        // layout finish before children are counted.
        list.setAdapter(new SearchAdapter(activity, items));
        TestHost.idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Cranes win", text(list.getChildAt(1), R.id.articleName));
        assertEquals("Sports", text(list.getChildAt(1), R.id.articleCategory));

        // The same items, passed as plain Objects, go to the staggered adapter with the big card
        // layout.
        list.setAdapter(new StaggeredViewAdapter(activity, R.layout.list_item_card_big, new ArrayList<Object>(items)));
        TestHost.idle();
        View row = list.getChildAt(1);
        assertEquals("Cranes win", text(row, R.id.title));
        assertEquals("Sports", text(row, R.id.card_category));
        assertEquals("2-0 at home", text(row, R.id.card_description));
        assertEquals("2 hrs", text(row, R.id.mDatePosted));
        // The play icon is drawn in the red its colours name.
        Drawable icon = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
        // The icon is drawn into a 48 by 48 bitmap and every pixel's colour is collected; the test
        // passes if any pixel is the opaque 0xFFD50000.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(bitmap));
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) colours.add(bitmap.getPixel(x, y));
        assertTrue(colours.contains(0xFFD50000));
    }

    @Test
    public void appStartCreatesTheSearchLogTable() {
        // The name comes from resources, and the file is there because application start-up
        // created it before the test body runs.
        String name = app.getString(R.string.database_name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // table_info gives one row per column in declared order, so the expected string is mId
            // then mQuery, each followed by a space.
            Cursor c = db.rawQuery("PRAGMA table_info(logquicksearch)", null);
            StringBuilder columns = new StringBuilder();
            while (c.moveToNext()) columns.append(c.getString(c.getColumnIndex("name"))).append(' ');
            c.close();
            assertEquals("mId mQuery ", columns.toString());
        } finally {
            db.close();
        }
    }
}
