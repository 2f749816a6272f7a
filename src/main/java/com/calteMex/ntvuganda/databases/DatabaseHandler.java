/*
 * Stores and reads the app's local data through a ContentResolver: news stories with their
 * categories and major categories parsed from the feed, adverts, weather rows, programme lineups,
 * and citizen reports with their attachments. The feed path runs through saveArticles, which for
 * each node first purges old rows via clearOld, then resolves or inserts the major category,
 * passes that id to insertCategory, and adds a story row to the static vStory vector before one
 * bulkInsert. insertAdvert converts a start time given on the server's GMT+3 clock into device
 * time, then stores the advert either as active or as inactive and asks AdvertService to activate
 * it later. Read methods build model objects from cursors and close those cursors before
 * returning, except getAdvert and getWeatherData, which hand their open cursors to the caller. All
 * methods share the context, resolver, clear-out age and ItemClearer set up in the constructor.
 */
package com.calteMex.ntvuganda.databases;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.ads.AdvertService;
import com.calteMex.ntvuganda.model.Advert;
import com.calteMex.ntvuganda.model.Attachment;
import com.calteMex.ntvuganda.model.Category;
import com.calteMex.ntvuganda.model.NReportStory;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.model.Program;
import com.calteMex.ntvuganda.model.models.NewsResponse;
import com.calteMex.ntvuganda.model.models.Node;
import com.calteMex.ntvuganda.model.models.Node_;
import com.calteMex.ntvuganda.util.Dates;
import com.calteMex.ntvuganda.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONException;

//this will handle database queries that occur outside content providers , mostly saving data from the service here
public class DatabaseHandler {
    /**
     * Static, so every DatabaseHandler instance shares it. saveArticles replaces it with a new
     * Vector on each call and fills it with one story row per feed node before bulk inserting the
     * rows. Its contents stay in place until the next call.
     */
    static Vector<ContentValues> vStory;
    private static final String TAG = "DB Handler";

    /**
     * Kept for reading resources and preferences, for getting the resolver, and for starting
     * AdvertService from insertAdvert.
     */
    private Context context;
    /**
     * Cached once so that each instance method issues its queries through the same resolver.
     */
    private ContentResolver contentResolver;

    /**
     * The handler reads the clear-out age once, at construction, so a later change to the
     * preference only takes effect in a new handler.
     */
    public DatabaseHandler(Context context) {
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
        // The age is read from the private file named by MainActivity.PREFS_FILE_NAME. The
        // multiplication runs in int before the result is widened to long, so it stays in range
        // only up to 24 days: 25 days gives 2,160,000,000, which is above Integer.MAX_VALUE and
        // wraps to a negative number.
        SharedPreferences sp = this.context.getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // The clear-out age is read in days from the default preferences file, default 4, and
        // converted to milliseconds in int arithmetic. The default gives 4 × 86,400,000 =
        // 345,600,000 ms.
        clearOutAgeMilliSecs = sp.getInt("clearOutAge", 4) * 24 * 60 * 60 * 1000;
        // One clearer per handler, reused by every clearOld call.
        itemClearer = new ItemClearer();
    }

    // These are the names of the json objects that need to be extracted.
    public final static String TAG_VIDEO_URL = "field_video_video_url";
    /**
     * Key names of the feed's JSON fields. The methods below read the same fields through Node_
     * getters rather than through these strings.
     */
    public final static String TAG_DESCRIPTION = "field_synopsis";
    public final static String TAG_CONTENTS = "body";
    public final static String TAG_PUB_DATE = "created";
    public final static String TAG_CATEGORY = "term_node_tid";
    public final static String TAG_MAJOR_CATEGORY = "major_category" ;
    public final static String TAG_ID = "nid";
    public final static String TAG_NAME = "title";
    public final static String TAG_URL = "path";
    public final static String TAG_INNER_POST = "node";
    public final static String TAG_POSTS = "nodes";
    public final static String TAG_THUMBNAIL_URL = "field_video";


    /**
     * The single-letter M and d accept one- or two-digit fields, matching the unpadded strings
     * that getDateStr builds for insertAdvert. This one static instance is shared by every caller.
     */
    public final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    /**
     * Captures the value of an HTML src attribute. Group 1 is the optional opening quote, and
     * group 2 is the text up to the next quote character, or to the end of the string if there is
     * none.
     */
    public static Pattern p = Pattern.compile("src\\s*=\\s*([\"'])?([^\"']*)");

    /**
     * Milliseconds subtracted from the current time in clearOld to get the purge cutoff.
     */
    private long clearOutAgeMilliSecs;
    private ItemClearer itemClearer;

    /**
     * Builds a new category row from a node. The category name comes from the term_node_tid field
     * and m_cat_id links the row to its major category. A null created value makes concat throw;
     * insertCategory catches that and goes on with null values.
     */
    private static ContentValues getCategory(Node_ currentPost, int majorCategoryID) throws Exception {
        //get the cat title
        ContentValues value = new ContentValues();
        String cat_name = currentPost.getTermNodeTid();
        value.put("cat_name", cat_name);
        String date = currentPost.getCreated();
        long dateMilliSecs;
        try {
            // The server timestamp is given the suffix "+3" before it is parsed as RFC 822 by the
            // Dates helper. If that parse throws ParseException, the fallback below is used
            // instead.
            dateMilliSecs = Dates.parseRfc822(date.concat("+3")).getTime();
        } catch (ParseException ex) {
            // The fallback removes the literal " GMT" text and parses the rest with no zone. An
            // exception from this second parse leaves the method, and the caller catches it.
            date = date.replace(" GMT", "");
            dateMilliSecs = Dates.parseRfc822WithoutZone(date).getTime();

        }
        value.put("created", dateMilliSecs);
        value.put("m_cat_id" , majorCategoryID);
        // New categories start disabled. insertCategory sets the real state with
        // setCategoryEnabled straight after the insert.
        value.put("enabled", 0);
        return value;
    }

    /**
     * Builds a major category row holding only the name and the creation time, parsed the same two
     * ways as in getCategory.
     */
    private static ContentValues getMajorCategory(Node_ currentPost) throws Exception {
        ContentValues value = new ContentValues();
        String cat_name = currentPost.getMajorCategory();
        value.put("m_cat_name", cat_name);
        String date = currentPost.getCreated();
        long dateMilliSecs;
        try {
            dateMilliSecs = Dates.parseRfc822(date.concat("+3")).getTime();
        } catch (ParseException ex) {
            date = date.replace(" GMT", "");
            System.out.println("Date..1 "+date);
            Date today = new Date();
            // The formatted current time and the extra parse result are only printed to standard
            // output. dateMilliSecs comes from the separate parse below.
            DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
            System.out.println("Date..11 "+format.format(today));
            String date11 = String.valueOf(Dates.parseRfc822WithoutZone(date));
            System.out.println("Date..2"+date11);

            dateMilliSecs = Dates.parseRfc822WithoutZone(date).getTime();

        }

        value.put("created", dateMilliSecs);
        return value;
    }


    /**
     * Maps one feed node to the columns of the story table. It is used both for the bulk rows in
     * saveArticles and for the single insert in addStory. The category column stores the category
     * name from term_node_tid, not a category _id, and favorite always starts at 0.
     */
    public static ContentValues getStory(Node_ currentStory) throws Exception {
        ContentValues value = new ContentValues();

        value.put("nid", currentStory.getNid());
        String date = currentStory.getCreated();
        long dateMilliSecs;
        try {
            dateMilliSecs = Dates.parseRfc822(date.concat("+3")).getTime();
        } catch (ParseException ex) {
            date = date.replace(" GMT", "");
            dateMilliSecs = Dates.parseRfc822WithoutZone(date).getTime();

        }

        value.put("created", dateMilliSecs);
        // The read methods below later select stories by this same name, through
        // StoryEntry.buildUriWithString(category).
        value.put("category", currentStory.getTermNodeTid());
        value.put("content", currentStory.getBody());
        value.put("description", currentStory.getFieldSynopsis());
        value.put("path", currentStory.getPath());
        value.put("title", currentStory.getTitle());

        value.put("video", currentStory.getFieldVideoVideoUrl());
        value.put("thumbnail", currentStory.getFieldVideo());
        value.put("favorite", 0);

        return value;
    }


    /**
     * Returns the _id of the major category whose name matches the node, inserting the row first
     * if none exists. The new id is taken from the returned URI by getNumberFromUri(…, 1).
     * requireNonNull throws NullPointerException if the insert returns no URI.
     */
    public static long addMajorCategory(Context context, Node_ currentStory) throws JSONException {
        long categoryID;
        Uri categoryByName = DatabaseContract.MajorCategoryEntry.buildUriWithString(currentStory.getMajorCategory());
        String[] projection = {"_id"};
        Cursor cur = context.getContentResolver().query(categoryByName, projection, null, null, null);
        int columnIdx = cur.getColumnIndex("_id");
        // A match means the name was seen before, so no new row is inserted and no date parsing
        // happens.
        if (cur.moveToFirst()) {
            categoryID = cur.getLong(columnIdx);
        } else {
            ContentValues mCV = null;
            try {
                // If the date parse fails, mCV stays null and the insert below still runs with no
                // values.
                mCV = getMajorCategory(currentStory);
            } catch (Exception e) {
                e.printStackTrace();
            }
            categoryID = (DatabaseContract.MajorCategoryEntry.getNumberFromUri(Objects.requireNonNull(context.getContentResolver().insert(DatabaseContract.MajorCategoryEntry.CONTENT_URI, mCV)),1));
        }
        cur.close();
        return categoryID;
    }

    /**
     * Returns the _id of the category named by the node, inserting it if it is new. A new category
     * is enabled only when its trimmed name matches an entry of R.array.category_names, ignoring
     * case. For example, a received " Sports " would match an array entry "sports". Categories
     * that already exist keep their current enabled state.
     */
    private long insertCategory(Context context, Node_ categoryPost, int majorCategoryID) throws JSONException {

        //get names of the categories to verify whether they are compliant with the R.array category_names
        String[] CATEGORIES = context.getResources().getStringArray(R.array.category_names);
        boolean verifiedCategory = false;
        String categoryRecieved = categoryPost.getTermNodeTid();
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Only this comparison trims the received name. The lookup and the insert below use it
            // as received.
            if (CATEGORIES[i].equalsIgnoreCase(categoryRecieved.trim())) {
                verifiedCategory = true;
                break;
            }
        }
        //if we have seen the category before, return it, otherwise insert it and return its id
        long categoryID;
        // The lookup by name URI decides between reuse and insert. The query uses the context
        // parameter's resolver, while the insert uses the cached field.
        Uri categoryByName = DatabaseContract.CategoryEntry.buildCategoryWithName(categoryRecieved);
        String[] projection = {"_id"};
        Cursor cur = context.getContentResolver().query(categoryByName, projection, null, null, null);
        int columnIdx = cur.getColumnIndex("_id");
        if (cur.moveToFirst()) {
            // The id is read with getInt and widened to the long return type.
            categoryID = cur.getInt(columnIdx);
        } else {
            ContentValues mCV = null;
            try {
                mCV = getCategory(categoryPost, majorCategoryID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri catID = contentResolver.insert(DatabaseContract.CategoryEntry.CONTENT_URI, mCV);
            // The new row's id is taken from the URI that the insert returns.
            categoryID = (DatabaseContract.CategoryEntry.getNumberFromUri(catID,1));

            // Runs only for newly inserted categories, overwriting the enabled = 0 that
            // getCategory set.
            setCategoryEnabled(categoryRecieved, verifiedCategory); //activate/deactivate the category on sidebar
        }
        cur.close();
        return categoryID;
    }

    /**
     * Goes straight to a DatabaseProvider instead of the resolver, and skips the insert when a
     * story with the same nid already exists. It returns either the existing _id or the id from
     * the inserted row's URI.
     */
    long addStory(DatabaseProvider dp, Node_ currentPost) throws JSONException {
        long storyID;
        String[] STORY_COLUMN = {"_id"};

        Cursor cur = dp.query(DatabaseContract.StoryEntry.CONTENT_URI, STORY_COLUMN,
                "nid = ?", new String[]{
                    currentPost.getNid()}, null);

        // nid is the feed's own story id, so a match means the story was stored before.
        if (cur.moveToFirst()) {
            int columnIdx = cur.getColumnIndex("_id");
            storyID = cur.getInt(columnIdx);
        } else {
            ContentValues mCV = null;
            try {
                mCV = getStory(currentPost);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri storyUri = dp.insert(DatabaseContract.StoryEntry.CONTENT_URI, mCV);
            storyID = DatabaseContract.StoryEntry.getNumberFromUri(storyUri,1);
        }
        cur.close();
        return storyID;
    }

    /**
     * Saves one feed response and returns one log summary per node. For each node, old rows are
     * purged, the major and minor categories are resolved or inserted, and a story row is queued.
     * All queued stories then go in with a single bulkInsert. Any exception returns an empty
     * array. Categories inserted before the failure stay in place, but none of the queued stories
     * are inserted.
     */
    public String[] saveArticles(NewsResponse newsResponse, String LOG_TAG, Context context) {
        String[] item_summaries;
        try {

            List<Node> currentPostArray = newsResponse.getNodes();
            item_summaries = new String[currentPostArray.size()];
            // A fresh vector per call, so stories from an earlier response are not inserted again.
            vStory = new Vector<>();
            for (int i = 0; i < item_summaries.length; i++) {
                Node_ currentPost = currentPostArray.get(i).getNode();
                // Runs once per node, not once per response. With zero nodes the purge never runs.
                clearOld(); //delete old and unwanted items
                // The major category must be resolved first because its id becomes the category's
                // m_cat_id. The long id is narrowed to int here.
                insertCategory(context, currentPost, (int) addMajorCategory(context, currentPost));
                vStory.add(getStory(currentPost));

                // The summary is the thumbnail field, then " : ", then the title. A title of over
                // 20 characters is cut to its first 20 characters, and "..." is added in every
                // case. A 25-character title gives 20 characters plus "...", and an 8-character
                // title gives all 8 plus "...".
                item_summaries[i] = currentPost.getFieldVideo() + " : " + (currentPost.getTitle().toString().length() > 20 ? currentPost.getTitle().toString().substring(0, 20) + "..." : currentPost.getTitle().toString() + "...");
                Log.i(LOG_TAG, item_summaries[i]);
            }
            //saving new articles to database;
            if (vStory.size() > 0) {
                // Runs only when at least one row was queued. This block then copies the vector
                // into an array, because bulkInsert takes ContentValues[].
                ContentValues[] cvArray = new ContentValues[vStory.size()];
                vStory.toArray(cvArray);
                // The count is whatever the provider's bulkInsert reports.
                int articlesInserted = context.getContentResolver().bulkInsert(DatabaseContract.StoryEntry.CONTENT_URI, cvArray);
                // The count is written to the default shared preferences, the file read in the
                // constructor.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                // apply writes the value asynchronously, so a read right after this call in
                // another process may not see it yet.
                sharedPreferences.edit().putInt("articles_inserted", articlesInserted).apply();
            }

        } catch (JSONException e) {
            // JSONException comes from the category helpers' declared throws. Every other
            // exception is handled by the next catch in the same way.
            Log.e(LOG_TAG, "Error processing the Json ", e);
            return new String[0];
        } catch (Exception ex) {
            ex.printStackTrace();
            return new String[0];
        }

        return item_summaries;
    }


    /**
     * Returns every category row in provider order, each as a Category holding its name, major
     * category id and creation time. A null cursor gives null, and an empty table gives an empty
     * list.
     */
    public List<Category> getCategories() {
        List<Category> categoryList = new ArrayList<>();
        Uri catUri = DatabaseContract.CategoryEntry.CONTENT_URI;
        Cursor cursor = contentResolver.query(catUri, null, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            int catNameColIdx = cursor.getColumnIndex("cat_name");
            int dateCreatedColIdx = cursor.getColumnIndex("created");
            int MajorCategoryIDColIdx = cursor.getColumnIndex("m_cat_id");
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.setCategoryName(cursor.getString(catNameColIdx));
                category.setMajorCategoryID(cursor.getInt(MajorCategoryIDColIdx));
                category.setDateCreated(cursor.getLong(dateCreatedColIdx));
                categoryList.add(category);
            }
            cursor.close();
            return categoryList;
        }
    }

    /**
     * Same mapping as getCategories, but through the "enabled" category URI and ordered by _id.
     * Which rows that URI returns is decided by the provider.
     */
    public List<Category> getCategoriesEnabled() {
        List<Category> categoryList;
        Uri catUri = DatabaseContract.CategoryEntry.buildUriWithString("enabled");
        Cursor cursor = contentResolver.query(catUri, null, null, null, "_id");
        if (cursor == null) {
            return null;
        } else {
            int catNameColIdx = cursor.getColumnIndex("cat_name");
            int dateCreatedColIdx = cursor.getColumnIndex("created");
            int MajorCategoryIDColIdx = cursor.getColumnIndex("m_cat_id");
            categoryList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.setCategoryName(cursor.getString(catNameColIdx));
                category.setMajorCategoryID( cursor.getInt(MajorCategoryIDColIdx));
                category.setDateCreated(cursor.getLong(dateCreatedColIdx));
                categoryList.add(category);
            }
            cursor.close();
            return categoryList;
        }
    }

    /**
     * Returns the newest story for the category, or null when there is none or the cursor is null.
     * The body is the same as getNewsItem(String).
     */
    public NewsItem getHighLights(String category) {
        NewsItem newsItem = null;
        Uri uri = DatabaseContract.StoryEntry.buildUriWithString(category);
        String sortOrder = "story.created DESC ";
        Cursor c = contentResolver.query(uri, null, null, null, sortOrder);

        if (c == null) {
            return null;
        }

        //create the columns here

        int titleCol = c.getColumnIndex("title");
        int descCol = c.getColumnIndex("description");

        int contentCol = c.getColumnIndex("content");

        int createdCol = c.getColumnIndex("created");
        int pathCol = c.getColumnIndex("path");

        int videoLocCol = c.getColumnIndex("video");

        int thumbLocCol = c.getColumnIndex("thumbnail");

        int storyIDCol = c.getColumnIndex("nid");
        int categoryCol = c.getColumnIndex("category");
        int favoriteCol = c.getColumnIndex("favorite");

        // Reads at most the first row. The first moveToNext lands on position 0, so the body runs.
        // The second moveToNext lands on position 1, which fails the test and ends the loop. With
        // the DESC sort, that first row is the newest story.
        while (c.moveToNext() && c.getPosition() < 1) {

            String title = c.getString(titleCol);
            String desc = c.getString(descCol);

            String content = c.getString(contentCol);

            long pubDate = c.getLong(createdCol);
            String path = c.getString(pathCol);

            String videoLoc = c.getString(videoLocCol);

            String thumbLoc = c.getString(thumbLocCol);
            int storyID = c.getInt(storyIDCol);

            String storyCategory = c.getString(categoryCol);

            // Favorite is stored as 0 or 1, so any non-zero value counts as true.
            boolean favorite = c.getInt(favoriteCol) != 0;

            newsItem = new NewsItem(favorite, title, desc, content, pubDate, storyCategory,
                    videoLoc, thumbLoc, storyID, path);
        }
        c.close();
        return newsItem;

    }

    /**
     * Returns the newest story in the category, or null. It uses the same sort and single-row loop
     * as getHighLights.
     */
    public NewsItem getNewsItem(String category) {
        NewsItem newsItem = null;
        Uri uri = DatabaseContract.StoryEntry.buildUriWithString(category);
        String sortOrder = "story.created DESC ";
        Cursor c = contentResolver.query(uri, null, null, null, sortOrder);

        if (c == null) {
            return null;
        } else {
            //create the columns here

            int titleCol = c.getColumnIndex("title");
            int descCol = c.getColumnIndex("description");
            int contentCol = c.getColumnIndex("content");

            int createdCol = c.getColumnIndex("created");
            int pathCol = c.getColumnIndex("path");

            int videoLocCol = c.getColumnIndex("video");

            int thumbLocCol = c.getColumnIndex("thumbnail");

            int storyIDCol = c.getColumnIndex("nid");
            int categoryCol = c.getColumnIndex("category");
            int favoriteCol = c.getColumnIndex("favorite");

            while (c.moveToNext() && c.getPosition() < 1) //return only 1 item;
            {
                String title = c.getString(titleCol);
                String desc = c.getString(descCol);
                String content = c.getString(contentCol);

                long pubDate = c.getLong(createdCol);
                String path = c.getString(pathCol);
                String videoLoc = c.getString(videoLocCol);
                String thumbLoc = c.getString(thumbLocCol);
                int storyID = c.getInt(storyIDCol);
                String storyCategory = c.getString(categoryCol);
                boolean favorite = c.getInt(favoriteCol) != 0;

                newsItem = new NewsItem(favorite, title, desc, content, pubDate, storyCategory,
                        videoLoc, thumbLoc, storyID, path);
            }
            c.close();
        }
        return newsItem;
    }


    /**
     * Looks a story up by its feed nid, not by the table _id. The array named projection is
     * actually the selection argument. If several rows share the nid, the one with the lowest _id
     * wins.
     */
    public NewsItem getNewsItem(int storyID) {
        NewsItem newsItem = null;
        Uri uri = DatabaseContract.StoryEntry.CONTENT_URI;
        String[] projection = {Integer.toString(storyID)};
        String sortOrder = "_id";
        Cursor c = contentResolver.query(uri, null, "nid=?", projection, sortOrder);
        if (c == null) {
            return null;
        } else {
            //create the columns here

            int titleCol = c.getColumnIndex("title");
            int descCol = c.getColumnIndex("description");
            int contentCol = c.getColumnIndex("content");

            int createdCol = c.getColumnIndex("created");
            int pathCol = c.getColumnIndex("path");

            int videoLocCol = c.getColumnIndex("video");

            int thumbLocCol = c.getColumnIndex("thumbnail");

            int storyIDCol = c.getColumnIndex("nid");
            int categoryCol = c.getColumnIndex("category");
            int favoriteCol = c.getColumnIndex("favorite");

            while (c.moveToNext() && c.getPosition() < 1) //return only 1 item;
            {
                String title = c.getString(titleCol);
                String desc = c.getString(descCol);
                String content = c.getString(contentCol);

                long pubDate = c.getLong(createdCol);
                String path = c.getString(pathCol);
                String videoLoc = c.getString(videoLocCol);
                String thumbLoc = c.getString(thumbLocCol);
                int storyIDFromDB = c.getInt(storyIDCol);
                String storyCategory = c.getString(categoryCol);
                boolean favorite = c.getInt(favoriteCol) != 0;

                newsItem = new NewsItem(favorite, title, desc, content, pubDate, storyCategory,
                        videoLoc, thumbLoc, storyIDFromDB, path);
            }
            c.close();
        }
        return newsItem;
    }


    /**
     * Sets the favorite flag to the given value rather than flipping it. Every story row with the
     * matching nid is updated.
     */
    public void toggleFavorite(int storyID, boolean favorite) {
        ContentValues value = new ContentValues(1);
        if (favorite)
            value.put("favorite", 1);
        else
            value.put("favorite", 0);

        Uri storyURI = DatabaseContract.StoryEntry.CONTENT_URI;
        String selection = "story.nid = ? ";    //prefix must be the story table alias
        String[] id = {String.valueOf(storyID)};
        contentResolver.update(storyURI, value, selection, id);

    }

    /**
     * Reads the flag from the first row with the given nid. It returns false when there is no such
     * row or the cursor is null.
     */
    public boolean isFavorite(int storyID) { //a function to find out whether the item is or isnt a fav item
        //return either true or false
        boolean isFavorite = false;

        Uri uri = DatabaseContract.StoryEntry.CONTENT_URI;
        String[] projection = {"favorite"};

        String selection = "story.nid =? ";    //prefix must be the story table alias
        String[] storyArr = {String.valueOf(storyID)};

        Cursor cursor = contentResolver.query(uri, projection, selection, storyArr, null);
        if (cursor == null) {
            return false;
        } else {
            int isFavoriteCol = cursor.getColumnIndex("favorite");
            // The continue only skips to the loop test, which ends the loop after the first row
            // anyway.
            while (cursor.moveToNext() && cursor.getPosition() < 1) {
                int trueOrFalse = cursor.getInt(isFavoriteCol);

                if (trueOrFalse == 0)
                    continue;
                else
                    isFavorite = true;
            }
            cursor.close();
        }
        return isFavorite;
    }

    /**
     * Returns every story whose favorite column is 1, newest first. It returns null only when the
     * provider gives a null cursor.
     */
    public ArrayList<NewsItem> getFavoriteStories() { //returns all stories marked as favorite

        ArrayList<NewsItem> newsItems = new ArrayList<>();
        NewsItem newsItem;
        Uri storyUri = DatabaseContract.StoryEntry.CONTENT_URI;

        String selection = "story.favorite = '1' ";

        String sortOrder = "story.created DESC ";

        Cursor c = contentResolver.query(storyUri, null, selection, null, sortOrder);
        if (c == null) {
            return null;
        } else {
            //create the columns here

            int titleCol = c.getColumnIndex("title");
            int descCol = c.getColumnIndex("description");

            int contentCol = c.getColumnIndex("content");

            int createdCol = c.getColumnIndex("created");
            int pathCol = c.getColumnIndex("path");

            int videoLocCol = c.getColumnIndex("video");

            int thumbLocCol = c.getColumnIndex("thumbnail");

            int storyIDCol = c.getColumnIndex("nid");
            int categoryCol = c.getColumnIndex("category");
            int favoriteCol = c.getColumnIndex("favorite");

            while (c.moveToNext()) {
                String title = c.getString(titleCol);
                String desc = c.getString(descCol);
                String content = c.getString(contentCol);

                long pubDate = c.getLong(createdCol);
                String path = c.getString(pathCol);
                String videoLoc = c.getString(videoLocCol);
                String thumbLoc = c.getString(thumbLocCol);
                int storyID = c.getInt(storyIDCol);
                String storyCategory = c.getString(categoryCol);
                boolean favorite = c.getInt(favoriteCol) != 0;

                newsItem = new NewsItem(favorite, title, desc, content, pubDate, storyCategory,
                        videoLoc, thumbLoc, storyID, path);
                newsItems.add(newsItem);
            }
            c.close();
        }
        return newsItems;
    }

    /**
     * Returns every story in the category, newest first. It returns an empty list when the
     * category has no stories and null when the cursor is null.
     */
    public List<NewsItem> getNewsItems(String category) {
        List<NewsItem> feedItems = new ArrayList<>();
        NewsItem newsItem;
        Uri uri = DatabaseContract.StoryEntry.buildUriWithString(category);
        String sortOrder = "story.created DESC ";
        Cursor articles = contentResolver.query(uri, null, null, null, sortOrder);

        if (articles == null) {
            return null;
        } else {
            //create the columns here

            int titleCol = articles.getColumnIndex("title");
            int descCol = articles.getColumnIndex("description");

            int contentCol = articles.getColumnIndex("content");

            int createdCol = articles.getColumnIndex("created");
            int pathCol = articles.getColumnIndex("path");

            int videoLocCol = articles.getColumnIndex("video");

            int thumbLocCol = articles.getColumnIndex("thumbnail");

            int storyIDCol = articles.getColumnIndex("nid");
            int categoryCol = articles.getColumnIndex("category");
            int favoriteCol = articles.getColumnIndex("favorite");

            while (articles.moveToNext()) {
                String title = articles.getString(titleCol);
                String desc = articles.getString(descCol);
                String content = articles.getString(contentCol);

                long pubDate = articles.getLong(createdCol);
                String path = articles.getString(pathCol);
                String videoLoc = articles.getString(videoLocCol);
                String thumbLoc = articles.getString(thumbLocCol);
                int storyID = articles.getInt(storyIDCol);
                String storyCategory = articles.getString(categoryCol);
                boolean favorite = articles.getInt(favoriteCol) != 0;
                newsItem = new NewsItem(favorite, title, desc, content, pubDate, storyCategory,
                        videoLoc, thumbLoc, storyID, path);
                feedItems.add(newsItem);
            }
            articles.close();
        }
        return feedItems;
    }

    //delete advert
        public String deleteAdvert(int advertID) throws NullPointerException {
        // Deletes one advert by _id and returns its placement. It returns null when the row does
        // not exist or the cursor is null. The placement is read first so it can still be returned
        // after the row is gone.
        Uri a_uri = DatabaseContract.AdvertEntry.CONTENT_URI;
        String[] columns = {"placement"};
        String[] columnValues = {String.valueOf(advertID)};
        String placement = null;
        String selection = "_id=?";

        Cursor cursor = contentResolver.query(a_uri, columns, selection, columnValues, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            int placementIndex = cursor.getColumnIndex("placement");
            placement = cursor.getString(placementIndex);

            cursor.close();
            // The delete goes to the id-appended URI and also repeats the _id selection, so the
            // row is matched either way the provider reads the request.
            Uri uri2 = Uri.withAppendedPath(DatabaseContract.AdvertEntry.CONTENT_URI, Integer.toString(advertID));

            contentResolver.delete(uri2, selection, columnValues);
        } else if (cursor != null) {
            cursor.close();
        }

        return placement;

    }

    /**
     * Returns the open cursor for the advert with this _id. The caller must close it.
     */
    public Cursor getAdvert(int advertID){
        Cursor cursor ;

        Uri uriToQuery = DatabaseContract.AdvertEntry.CONTENT_URI;
        String[] columnValues = {String.valueOf(advertID)};
        String selection = "_id=?";
        String sortOrder  = "_id" ;
        cursor = contentResolver.query(uriToQuery, null, selection, columnValues, sortOrder);
        if (cursor == null)
            return null;
        else {
            return cursor;
        }
    }

    /**
     * Returns the activated adverts for one type and placement, ordered by _id. Only rows whose
     * activated column equals "1" are selected, so adverts waiting for AdvertService are left out.
     */
    public List<Advert> getAdverts(String type , String placement) {

        Cursor cursor;
        List<Advert> adverts;

        Uri uriToQuery = DatabaseContract.AdvertEntry.CONTENT_URI;
        String[] columnValues = {type , placement  , String.valueOf(1)};
        String selection = "type=? AND placement=? AND activated=?";
        String sortOrder  = "_id" ;

        cursor = contentResolver.query(uriToQuery, null, selection, columnValues, sortOrder);
        if (cursor == null)
            return null;
        else {
            int createdTime = cursor.getColumnIndex("created_time");
            int modTime = cursor.getColumnIndex("modified_time");
            int owner = cursor.getColumnIndex("owner");
            int fromDate = cursor.getColumnIndex("from_date");
            int imageURL = cursor.getColumnIndex("image_url");
            int typeCol = cursor.getColumnIndex("type");
            int placementCol = cursor.getColumnIndex("placement");
            int duration = cursor.getColumnIndex("duration");
            int numViews = cursor.getColumnIndex("views");
            int expiryTimeCol = cursor.getColumnIndex("expiryTime");
            int description = cursor.getColumnIndex("description");
            int idCol = cursor.getColumnIndex("_id");

            adverts = new ArrayList<>();
            while (cursor.moveToNext()) {
                Advert advert = new Advert();
                advert.setType(cursor.getString(typeCol));
                advert.setCreatedTime(cursor.getLong(createdTime));
                advert.setDuration(cursor.getInt(duration));
                advert.setFromDate(cursor.getString(fromDate));
                advert.setImageURL(cursor.getString(imageURL));
                advert.setModifiedTime(cursor.getInt(modTime));
                advert.setOwner(cursor.getString(owner));
                advert.setNumViews(cursor.getInt(numViews));
                advert.setPlacement(cursor.getString(placementCol));
                advert.setExpiryTime(cursor.getString(expiryTimeCol));
                advert.setDescription(cursor.getString(description));
                // This overload copies the row _id into each Advert. The placement-only overload
                // below does not.
                advert.setId(cursor.getInt(idCol));

                adverts.add(advert);
            }
            cursor.close();

            return adverts;

        }
    }

        /**
         * Passes the pieces to Util.concat in the order year, "-", month, "-", day. insertAdvert
         * parses the result with sdf, whose yyyy-M-d pattern expects that layout with unpadded
         * fields.
         */
        public static final String getDateStr(int year, int monthOfYear, int dayOfMonth) {
        String monthForm = "-";
        String dayForm = "-";
        return Util.concat(year, monthForm, monthOfYear, dayForm, dayOfMonth);
    }

//round to a certain number of decimal places
    public static double round(double d, int precision) {

        // Negative precision is rejected. insertAdvert always passes 3.
        if (precision < 0)
            throw new IllegalArgumentException();
        // new BigDecimal(double) keeps the exact binary value. For example, 2.675 is stored
        // slightly below 2.675, so rounding it HALF_UP to 2 places gives 2.67, not 2.68.
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(precision,
                RoundingMode.HALF_UP); //method that actually makes the rounding
        return bigDecimal.doubleValue();
    }

    /**
     * Only the minute is padded: minute 5 gets a leading "0" piece and minute 10 gets "". The hour
     * is passed unpadded. Callers here pass normalised Calendar fields, so the minute is always
     * between 0 and 59.
     */
    public static final String getTimeStr(int hourOfDay, int minuteOfHour) {
        String divider = ":";

        return Util.concat(hourOfDay, divider, minuteOfHour > 9 ? "" : "0", minuteOfHour);
    }

    /**
     * Despite its name, fromStrDate holds a start time as "hour:minute" on the server clock. The
     * method returns the new row id when the advert is active at once. It returns 0 when the
     * advert has already expired, when its start lies in the future (AdvertService is asked to
     * activate it), or when any step throws.
     */
    public int insertAdvert(String adverttype, String placement, String imageURL, String owner, int duration,
                             String fromStrDate, String description) {

        // The initial capacity matches the 13 columns put below, activated included.
        ContentValues values = new ContentValues(13);

        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        String startTimeStr, fromDateStr = "none";

        long startTimeMillis, expiryTimeMillis = 0; //expire at this time
        try {
            //build today's date string

            fromDateStr = getDateStr(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
            // fromDate is midnight of the device's current day, because sdf parses in the default
            // time zone.
            Date fromDate = sdf.parse(fromDateStr);

            //calculate the time difference between the server (GMT +3) and the device
            DateFormat df = new SimpleDateFormat("Z");
            // The "Z" pattern gives the device's zone offset as, for example, "+0100" or "-0500".
            String offset = df.format(now.getTime());
            // The offset is parsed as a plain number and divided by 100, so "+0100" gives 1 and 3
            // − 1 = 2 hours. A half-hour zone such as "+0530" gives 5.3, so its minutes turn up as
            // the decimal .3, which the split below turns back into 30 minutes.
            double offsetHRS = 3 - Double.parseDouble(offset) / 100; //difference in hours
            // Rounding to 3 places removes binary noise such as 3 − 5.3 giving
            // −2.3000000000000003, so the string split sees the clean digits "3".
            offsetHRS = round(offsetHRS, 3); //easy processing
            // The rounded offset is split at the decimal point; its first two decimals are the
            // minutes, which take the sign of the whole offset. "3.0" becomes hour 3 and minute 0,
            // "-2.3" hour -2 and minute -30, "-2.45" (a +0545 zone) hour -2 and minute -45, and
            // "-0.3" (a +0330 zone) hour 0 and minute -30.
            String[] arr = Double.toString(offsetHRS).split("\\.");

            int offsetHr = Integer.parseInt(arr[0]);
            // The appended "0" lets a single decimal digit count as tens of minutes: "3" becomes
            // "30", "45" stays "45" and "0" becomes "00".
            int offsetMin = Integer.parseInt((arr[1] + "0").substring(0, 2));
            //have to account for the positive or negative hours

            offsetMin = offsetHRS < 0 ? -offsetMin : offsetMin;

            //now received time
            now.setTime(fromDate);
            // Fewer than two parts makes the next lines throw ArrayIndexOutOfBoundsException,
            // which the last catch turns into a return of 0.
            String[] startTimeAr = fromStrDate.split(":");
            // Subtracting the offset moves the server-clock hour onto the device clock. With a
            // server start of 20:00 and a device at +0100, offsetHr is 2 and the hour becomes 18.
            // Calendar is lenient by default, so a negative hour or minute rolls back into the
            // previous day or hour.
            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeAr[0]) - offsetHr); //adjust the advert start hour
            now.set(Calendar.MINUTE, Integer.parseInt(startTimeAr[1]) - offsetMin); //adjust the advert start min

            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // The start time is formatted after normalisation, and that string is what the
            // startTime column stores. Reading it back below sets the same hour and minute again.
            startTimeStr = getTimeStr(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
            System.out.println("StartTime = " + startTimeStr);

            String[] startTimeA = startTimeStr.split(":");
            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimeA[0]));
            now.set(Calendar.MINUTE, Integer.parseInt(startTimeA[1]));
            startTimeMillis = now.getTimeInMillis();

            //Now confirm this advert has an expiry time(an additional column)
            now.set(Calendar.SECOND, duration);  //add the seconds to generate when it should expire
            // The SECOND field has just been set to the duration, and the seconds were 0, so the
            // lenient Calendar carries any overflow into minutes and hours. For example, a
            // 90-second duration moves the time 1 minute 30 seconds past the start, giving the
            // expiry.
            now.set(Calendar.MILLISECOND, 0);

            // The stored expiry string keeps only hour and minute, so any leftover seconds are
            // dropped from the text but not from expiryTimeMillis.
            String expiryTimeStr = getTimeStr(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

            Uri uri = DatabaseContract.AdvertEntry.CONTENT_URI;
            Uri rowUri;

            expiryTimeMillis = now.getTimeInMillis();

            int id; // the id of the advert inserted;

            // An advert whose expiry lies more than one minute in the past is not stored at all.
            if (expiryTimeMillis < currentTime - 60 * 1000) { //a minute before
                Log.i(TAG, "The AD is expired ");
                return 0;
            } else {

                Log.i(TAG, "AD will expire at " + expiryTimeStr);
                //the advert is to be inserted no matter true or false
                values.put("type", adverttype);
                values.put("placement", placement);
                values.put("image_url", imageURL);
                values.put("views", 0);
                values.put("modified_time", currentTime);
                values.put("created_time", currentTime);
                values.put("duration", duration);
                values.put("owner", owner);
                values.put("from_date", fromDateStr);
                values.put("startTime", startTimeStr);
                values.put("expiryTime", expiryTimeStr);
                values.put("description", description);

                // A start later than one minute ago stores the advert inactive. For example, a
                // start 5 minutes ahead gives activated 0, while a start 10 minutes ago gives
                // activated 1.
                if (startTimeMillis > currentTime - 60 * 1000)  //a minute before
                    values.put("activated", 0);  //initially not activated


                else {  //ad to be instantly activated
                    values.put("activated", 1);
                }

                //Now insert into DB and return the id;
                rowUri = contentResolver.insert(uri, values);
                Log.d("DB", "Inserted URI = " + rowUri);
                //return the id of the inserted advert
                id = Integer.parseInt(rowUri.getLastPathSegment());
                // The same test as above. A future advert is handed to AdvertService with its row
                // id and the action "FUTURE", and 0 is returned so the caller does not show it
                // yet.
                if (startTimeMillis > currentTime - 60 * 1000) {
                    Log.d(TAG, "AD will start in future  at " + startTimeStr);
                    //Since Ad is to be shown in future, have the service activate it then
                    Intent mIntent = new Intent(context, AdvertService.class);

                    mIntent.putExtra("_id", id);

                    mIntent.setAction("FUTURE");
                    context.startService(mIntent);
                    return 0;
                } else {  //Ad to be activated instantly
                    // Only adverts that were stored already active return their row id.
                    return id; //return the inserted id;
                }

            }

        } catch (NumberFormatException ex) {
            // Reached when a time piece or offset piece is not a number. Like the other catches,
            // it returns 0 with nothing inserted.
            System.out.println("Error converting advert start time while inserting\n Time received " + fromStrDate);

            ex.printStackTrace();
            return 0;
        } catch (ParseException e1) {
            e1.printStackTrace();
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

    }


    /**
     * Returns the row count that the provider's bulkInsert reports.
     */
    public int insertWeatherUpdate(ContentValues[] value){
        return contentResolver.bulkInsert(DatabaseContract.WeatherEntry.CONTENT_URI , value) ;
    }

    /**
     * setJulianDay moves dayTime to the start of the day before julianStartDay and returns that
     * instant in milliseconds. Weather rows dated at or before that instant are deleted. The
     * method also changes the caller's Time object.
     */
    public void deleteOldWeatherData(Time dayTime , int julianStartDay){
        contentResolver.delete(DatabaseContract.WeatherEntry.CONTENT_URI , "date <= ?" ,
                new String[]{Long.toString(dayTime.setJulianDay(julianStartDay-1))});
    }

    /**
     * Returns an open cursor, owned by the caller, over forecasts for the preferred location from
     * now on, in ascending date order, with the columns listed in MainActivity.FORECAST_COLUMNS.
     */
    public Cursor getWeatherData(){
            // Sort order:  Ascending, by date
            String sortOrder = "date ASC";
           Uri weatherForLocationUri = DatabaseContract.WeatherEntry.buildWeatherLocationWithStartDate(Util.getPreferredLocation(context), System.currentTimeMillis());
             return    contentResolver.query(weatherForLocationUri , MainActivity.FORECAST_COLUMNS, null, null, sortOrder);

    }




    /**
     * Returns the activated adverts for a placement, of any type, ordered by _id. The Advert
     * objects built here do not get their row id set.
     */
    public List<Advert> getAdverts(String placement) {

        Cursor cursor ;
        List<Advert> adverts ;   //List of Adverts

        Uri uriToQuery = DatabaseContract.AdvertEntry.CONTENT_URI;
        String[] columnValues = {placement , String.valueOf(1) };
        String selection = "placement=? AND activated=?";
        String sortOrder  = "_id" ;

        cursor = contentResolver.query(uriToQuery, null, selection, columnValues, sortOrder);
        int type , createdTime , duration , fromDate , imageURL , modTime , owner , numViews , placementCol , expiryTimeCol , description;
        if (cursor == null)
            return null;
        else {
            type = cursor.getColumnIndex("type");
            createdTime = cursor.getColumnIndex("created_time");
            duration = cursor.getColumnIndex("duration");
            fromDate = cursor.getColumnIndex("from_date");
            imageURL = cursor.getColumnIndex("image_url");
            modTime = cursor.getColumnIndex("modified_time");
            owner = cursor.getColumnIndex("owner");
            numViews = cursor.getColumnIndex("views");
            placementCol = cursor.getColumnIndex("placement");
            expiryTimeCol = cursor.getColumnIndex("expiryTime");
            description = cursor.getColumnIndex("description");

            adverts = new ArrayList<>();
            while (cursor.moveToNext()) {
                Advert advert = new Advert();
                advert.setType(cursor.getString(type));
                advert.setCreatedTime(cursor.getLong(createdTime));
                advert.setDuration(cursor.getInt(duration));
                advert.setFromDate(cursor.getString(fromDate));
                advert.setImageURL(cursor.getString(imageURL));
                advert.setModifiedTime(cursor.getInt(modTime));
                advert.setOwner(cursor.getString(owner));
                advert.setNumViews(cursor.getInt(numViews));
                advert.setPlacement(cursor.getString(placementCol));
                advert.setExpiryTime(cursor.getString(expiryTimeCol));
                advert.setDescription(cursor.getString(description));

                adverts.add(advert);
            }
            cursor.close();
            return adverts;

        }


    }
//Remove all old and unused stuff.(performed with every insertion of new items)
    public void clearOld() {

        // The cutoff is now minus the clear-out age; with the default 4 days it lies 345,600,000
        // ms before now. ItemClearer gets that cutoff together with this handler's resolver.
        Date currentTime = new Date();
        long lastClearOutTime = currentTime.getTime() - clearOutAgeMilliSecs;
        itemClearer.clearItems(contentResolver, lastClearOutTime );
    }


    /**
     * Updates the category addressed by its name URI. No selection is passed, so the URI alone
     * chooses the row.
     */
    public void setCategoryEnabled(String category, boolean enabled) {

        ContentValues cv = new ContentValues(1);
        if (enabled)
            cv.put("enabled", 1);
        else
            cv.put("enabled", 0);

        Uri updateEntryUri = DatabaseContract.CategoryEntry.buildCategoryWithName(category);

        contentResolver.update(updateEntryUri, cv, null, null);
    }

    /**
     * Index i of the array sets the category with _id i + 1: [true, false] enables id 1 and
     * disables id 2. This relies on category ids running from 1 in the same order as the array. A
     * null array throws NullPointerException at its length.
     */
    public void setEnabledCategories(boolean[] enabledCategories) throws NullPointerException {

        ContentValues cv = new ContentValues(1);
        int i = 0;
        while (i < enabledCategories.length) {
            cv.clear();
            if (enabledCategories[i])
                cv.put("enabled", 1);

            else
                cv.put("enabled", 0);

            // The pre-increment both moves the loop forward and turns the 0-based index into the
            // 1-based id, which the selection argument repeats.
            Uri updateEntryUri = DatabaseContract.CategoryEntry.buildCategoryWithID(++i);

            contentResolver.update(updateEntryUri, cv, "_id = ?", new String[]{String.valueOf(i)});

        }
    }

    //set the named categories to enabled or disabled
    public void setCategoryStates(List<String> enabledCats, List<String> disabledCats) {
        // Enables the named categories one update at a time, then disables the others in one
        // update. With two disabled names the selection becomes "cat_name=? OR cat_name=?", and
        // the names are bound in list order.
        ContentValues cValue = new ContentValues(2);

        // UPDATE enabled categories to enabled
        for (int i = 0; i < enabledCats.size(); i++) {
            Uri updateUri = DatabaseContract.CategoryEntry.buildCategoryWithName(enabledCats.get(i));
            cValue.clear();
            cValue.put("enabled", 1);
            contentResolver.update(updateUri, cValue, null, null);
        }

        //UPDATE disabled categories to disabled
        StringBuilder builder = new StringBuilder();
        // The array keeps the list order, so each name lines up with its placeholder in the built
        // selection.
        String[] catNames = disabledCats.toArray(new String[0]);
        for (int x = 0; x < disabledCats.size(); x++) {
            builder.append("cat_name=?");
            if (x != disabledCats.size() - 1)
                builder.append(" OR ");
        }
        // The same ContentValues object is reused, so it is cleared before enabled is set to 0.
        cValue.clear();
        cValue.put("enabled", 0);
        // An empty selection would update every row.
        if (!disabledCats.isEmpty())
            contentResolver.update(DatabaseContract.CategoryEntry.CONTENT_URI, cValue, builder.toString(), catNames);
    }


    /**
     * Returns the category names from the "disabled" URI in _id order. It returns null only when
     * the cursor is null and an empty list when there are no such names.
     */
    public List<String> getDisabledCategories() {
        List<String> categoriesCached = null;
        Uri catUri = DatabaseContract.CategoryEntry.buildUriWithString("disabled");
        Log.d(TAG, "URI = " + catUri.toString());
        String[] projection = {"cat_name"};
        Cursor cursor = contentResolver.query(catUri, projection, null, null, "_id");
        if (cursor == null) {
            Log.d(TAG, "No Disabled Categories found");
            return null;
        } else {
            int catNameColIdx = cursor.getColumnIndex("cat_name");
            categoriesCached = new ArrayList<>();
            while (cursor.moveToNext()) {
                categoriesCached.add(cursor.getString(catNameColIdx));
                Log.d(TAG, "Disabled Category = " + cursor.getString(catNameColIdx));
            }
            cursor.close();
            return categoriesCached;
        }
    }

    /**
     * Same as getDisabledCategories but through the "enabled" URI. Only the cat_name column is
     * requested.
     */
    public List<String> getEnabledCategories() {

        List<String> enabled_categories = null;

        Uri uri = DatabaseContract.CategoryEntry.buildUriWithString("enabled");
        Log.d(TAG, "URI = " + uri.toString());


        String[] projection = {"cat_name"};
        String sortOrder1 = "_id";
        Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder1);

        if (cursor == null) {
            Log.d(TAG, "No Enabled Categories found");
            return null;
        } else {

            int catNameColIdx = cursor.getColumnIndex("cat_name"); //only one column is available to the search
            enabled_categories = new ArrayList<>();
            while (cursor.moveToNext()) {
                Log.d(TAG, "Enabled Category = " + cursor.getString(catNameColIdx));
                enabled_categories.add(cursor.getString(catNameColIdx));
            }
            cursor.close();
            return enabled_categories;

        }
    }

    /**
     * Returns the programmes for the given day id. Rows are read by moving forward once per
     * counted row from the first. A null cursor or no rows gives an empty list, never null.
     */
    public List<Program> getLineUp(int id) {   //returns the lineup for the day ID

        List<Program> programs = new ArrayList<>();

        Program program;
        Uri uri = DatabaseContract.LineupEntry.buildUriWithStringAndNumber("lineup", id);

        Cursor cursor = contentResolver.query(uri, null, null , null, null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            Log.d("SIZE of Cursor", "is " + cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                program = new Program();
                program.setDayID(cursor.getInt(cursor.getColumnIndex("day_id")));
                program.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                program.setProgram(cursor.getString(cursor.getColumnIndex("progname")));
                program.setTime(cursor.getString(cursor.getColumnIndex("time")));

                programs.add(program);

                cursor.moveToNext();

            }
        }

        if (cursor != null)
            cursor.close();
        return programs;
    }


    /**
     * Each entry is the first five characters of the time, four spaces and the programme name. A
     * time like "08:30:00" becomes "08:30". A time shorter than five characters makes substring
     * throw.
     */
    public List<String> getDayLineUp(int id) {  //returns  Strings instead....
        List<String> programs = new ArrayList<>();


        Uri uri = DatabaseContract.LineupEntry.buildUriWithStringAndNumber("lineup", id);

        String[] projection = {"progname", "time"};
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // The column indexes are looked up again for every row. Both lineup methods do
                // this.
                String program =
                        cursor.getString(cursor.getColumnIndex("time")).substring(0, 5)
                                + "    " + cursor.getString(cursor.getColumnIndex("progname"));

                programs.add(program);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return programs;
    }

    /**
     * Looks up a programme through the "program" URI and the given id. Only the programme id, read
     * from entry_id, is filled in. No row or a null cursor gives null.
     */
    public Program getProgram(int programID) {
        Program program;
        Uri uri = DatabaseContract.LineupEntry.buildUriWithStringAndNumber("program", programID);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            program = new Program();
            program.setProgramID(cursor.getInt(cursor.getColumnIndex("entry_id")));
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            return null;
        }

        return program;
    }

    //return the ID of the inserted program
    public long insertProgramLineUp(Program program) {

        // entry_id stores the programme's own id. The value returned is the id parsed from the
        // inserted row's URI, which is a separate number.
        ContentValues cv = new ContentValues();
        cv.put("entry_id", program.getProgramID());
        cv.put("day_id", program.getDayID());
        cv.put("progname", program.getProgram());
        cv.put("time", program.getTime());
        cv.put("description", program.getDescription());
        Uri programUri = contentResolver.insert(DatabaseContract.LineupEntry.CONTENT_URI, cv);
        return DatabaseContract.LineupEntry.getNumberFromUri(programUri,1);
    }



    /**
     * Sets the report's status to "Sent". insertNReportStory stores reports as "Pending".
     */
    public void updateNreportStatus(long id){
        ContentValues cv = new ContentValues();

        cv.put("status", "Sent");
        Uri uri = DatabaseContract.N_Report.CONTENT_URI;
        String selection = "_id=?";
        String[] args = {String.valueOf(id)};
        contentResolver.update(uri , cv , selection , args );
    }
    /**
     * Overwrites the report's title and content, then replaces its attachments. Existing rows are
     * deleted first, and one new row is inserted per media entry, all with the same timestamp.
     */
    public void upDateNReport(long ID , String title , String content , ArrayList<String> mediaAddresses) {

        ContentValues cv = new ContentValues(1);



            cv.put("content", content);
            cv.put("title", title);

            Uri updateEntryUri = DatabaseContract.N_Report.CONTENT_URI;
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(ID)};

            contentResolver.update(updateEntryUri, cv, selection, selectionArgs);
            ArrayList<Attachment> attachments = getAttachments(ID);
            // Deleting first means the attachment rows end up matching mediaAddresses, not the old
            // set plus the new one.
            if (attachments.size() > 0) {
                deleteAttachments(ID);
            }

            long now = System.currentTimeMillis();
            String type = null , path = null;
            // Each entry ends with its type word: "/clip.mp4 video" gives the path "/clip.mp4" and
            // the type "video". An entry with none of the three suffixes keeps the previous
            // entry's path and type, or null for the first entry, and is still inserted.
            for (String item : mediaAddresses) {
                if (item.endsWith("video")) {
                    path = item.replaceAll("video$", "").trim();
                    type = "video"; // path should have the absolute filename;
                } else if (item.endsWith("audio")) {
                    path = item.replaceAll("audio$", "").trim();
                    type = "audio";
                } else if (item.endsWith("image")) {
                    path = item.replaceAll("image$", "").trim();
                    type = "image";
                }
                insertAttachment(ID, path, type, "Available", now);
            }

    }

    /**
     * Removes every attachment linked to the report id.
     */
    public void deleteAttachments(long reportID){
        Uri attachment_uri = DatabaseContract.Attachment.CONTENT_URI;
        String selection = "n_report_id=?";
        String[] selectionArgs = {String.valueOf(reportID)};
        contentResolver.delete(attachment_uri , selection , selectionArgs);
    }
    /**
     * this function inserts the content of the citizen report BEFORE it is sent into the server.
     **/
    public long insertNReportStory(String title, String category, String storyType, ArrayList<String> mediaAddresses, String email) {

        // Stores a citizen report before it is sent and returns its new row id. The content column
        // is not set here. upDateNReport writes it later.
        ContentValues cv = new ContentValues();

        cv.put("title", title);

        cv.put("category", category);

        cv.put("story_type", storyType);
        cv.put("email" , email);

        cv.put("created", System.currentTimeMillis());

        // New reports start as "Pending". updateNreportStatus later changes this to "Sent".
        cv.put("status", "Pending");


        Uri uri = DatabaseContract.N_Report.CONTENT_URI;
        uri = contentResolver.insert(uri, cv);
        // The attachments below are linked to the report through this id, so the report row must
        // be inserted first.
        long id = DatabaseContract.N_Report.getNumberFromUri(uri,1);
        String path = null , type = null;
        long now = System.currentTimeMillis();
        // The suffix parsing is the same as in upDateNReport, including the carry-over of path and
        // type for entries without a known suffix.
        for (String item : mediaAddresses) {
            Log.d("DB" , item);
            if (item.endsWith("video")) {
                path = item.replaceAll("video$", "").trim();
                type = "video"; // path should have the absolute filename;
            } else if (item.endsWith("audio")) {
                path = item.replaceAll("audio$", "").trim();
                type = "audio";
            } else if (item.endsWith("image")) {
                path = item.replaceAll("image$", "").trim();
                type = "image";
            }
            insertAttachment(id,path,type, "Available", now);
        }
        return id;
    }

    /**
     * Inserts one attachment row for a report. Both callers pass the state "Available".
     */
    private void insertAttachment(long reportId , String path , String type , String state , long created){
        ContentValues cv = new ContentValues();

        cv.put("n_report_id" ,reportId);
        cv.put("path", path);
        cv.put("state", state);
        cv.put("created" , created);
        cv.put("type" , type);

        Uri uri = DatabaseContract.Attachment.CONTENT_URI ;
        contentResolver.insert(uri , cv) ;

    }

    /**
     * Returns the report's attachments in creation order. A null cursor or no rows gives an empty
     * list, never null.
     */
    public ArrayList<Attachment> getAttachments(long  reportID){
        Uri uri = DatabaseContract.Attachment.CONTENT_URI ;
        Cursor cursor;
        ArrayList<Attachment> list = new ArrayList<>();
        String selection = "n_report_id=?";
        String[] selectionArgs = {String.valueOf(reportID)};
        String sortBy = "created";
         cursor = contentResolver.query(uri , null ,selection , selectionArgs ,sortBy );

        if (cursor!= null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Attachment currAttachment = new Attachment();
                currAttachment.setAttachmentType(cursor.getString(cursor.getColumnIndex("type")));
                currAttachment.setDateCreated(cursor.getLong(cursor.getColumnIndex("created")));
                currAttachment.setPath(cursor.getString(cursor.getColumnIndex("path")));
                currAttachment.setStatus(cursor.getString(cursor.getColumnIndex("state")));
                currAttachment.setStoryID(cursor.getLong(cursor.getColumnIndex("n_report_id")));
                list.add(currAttachment);
            }
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    /**
     * Deletes the attachments before the report row, so no attachment is left pointing at a
     * missing report.
     */
    public void deleteNReportStory(long ID) {
        Uri uri = DatabaseContract.N_Report.CONTENT_URI;
        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(ID)};

        ArrayList<Attachment> attachments = getAttachments(ID);
        if (attachments.size() > 0) {
            deleteAttachments(ID);
        }

        contentResolver.delete(uri, selection, selectionArgs );
    }

    /**
     * Returns every stored report in provider order, with its attachments. Each row runs one more
     * query through getAttachments. The sort argument is not passed to the query.
     */
    public ArrayList<NReportStory> getNReportStories(String sortOder)
    {
        ArrayList<NReportStory> newsItems= new ArrayList<>();
        Cursor cursor;
        NReportStory newsItem;
        Uri storyUri = DatabaseContract.N_Report.CONTENT_URI;
        cursor= contentResolver.query(storyUri ,null , null , null, null);
        if ( cursor !=null && cursor.getCount() > 0){
                    cursor.moveToFirst();  // this brings the cursor to 1st row in the db table
                    for(int i=0; i < cursor.getCount() ; i++) {

                        newsItem = new NReportStory();
                        newsItem.setmTitle(cursor.getString(cursor.getColumnIndex("title")));
                        newsItem.setmContent(cursor.getString(cursor.getColumnIndex("content")));
                        newsItem.setmCategory(cursor.getString(cursor.getColumnIndex("category")));
                        newsItem.setDateCreated(cursor.getLong(cursor.getColumnIndex("created")));
                        newsItem.setmLocation(cursor.getString(cursor.getColumnIndex("location")));
                        newsItem.setmOwnerEmail(cursor.getString(cursor.getColumnIndex("email")));
                        newsItem.setmStatus(cursor.getString(cursor.getColumnIndex("status")));
                        newsItem.setmStoryType(cursor.getString(cursor.getColumnIndex("story_type")));
                        // The row _id serves both as the story id and as the key for its
                        // attachments.
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        ArrayList<Attachment> attachments = getAttachments(id);
                        newsItem.setAttachments(attachments);
                        newsItem.setStoryID(id);
                        newsItems.add(newsItem);
                        cursor.moveToNext();
                    }
        }
        if (cursor != null)
            cursor.close();
        return newsItems;
    }

    /**
     * Counts the category's stories by running the full story query and reading its row count. A
     * null cursor counts as 0.
     */
    public int getNumberOfItems(String category)
    {
        Cursor cursor;
        Uri uri = DatabaseContract.StoryEntry.buildUriWithString(category);
        String sortOrder = "story.created DESC ";
        cursor= contentResolver.query(uri ,null , null , null, sortOrder );
        if (cursor== null)
            return 0;
        else{
            int numItems = cursor.getCount();
            cursor.close();
            return numItems;
        }
    }

    /**
     * Activates an advert and returns its placement, or null when no row has that _id. The
     * placement is read before the update so the caller learns where the advert now shows.
     */
    public String activateAdvert(int id) {
        ContentValues cv = new ContentValues(1);

        cv.put("activated", 1);  //ACTIVATE THE ADVERT

        Uri updateEntryUri = DatabaseContract.AdvertEntry.CONTENT_URI;
        String[] columns = {"placement"};

        String[] columnValues = {String.valueOf(id)};
        String placement;
        String selection = "_id=?";
        Cursor c = contentResolver.query(updateEntryUri, columns ,selection, columnValues , null);

        if(c.getCount() > 0){
            c.moveToFirst();
            placement = c.getString(c.getColumnIndex("placement"));
            c.close();
            // The update runs only when the row was found, and it reuses the same _id selection.
            contentResolver.update(updateEntryUri, cv,selection, columnValues);

        }
        else {
            placement = null;
            c.close();
        }

        return placement;


    }

}
