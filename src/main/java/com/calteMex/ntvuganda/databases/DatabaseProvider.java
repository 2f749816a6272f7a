package com.calteMex.ntvuganda.databases;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

/**
 * Serves every table of the app under one authority; each URI code picks a table or join and how
 * its segments become WHERE arguments.
 */
public class DatabaseProvider extends ContentProvider {

    private SQLiteDatabase db;

    private static final String TAG = DatabaseProvider.class.getSimpleName();

    private DatabaseHelper mOpenHelper;

    static final int WEATHER = 100;
    static final int WEATHER_WITH_LOCATION = 101;
    static final int WEATHER_WITH_LOCATION_AND_DATE = 102;
    static final int CATEGORY_WITH_ID = 103;
    static final int LOCATION = 300;

    static final int CATEGORY_ENABLED = 104;
    static final int CATEGORY_DISABLED = 105;
    static final int LINEUP_BY_ID = 107;
    static final int PROGRAM = 106;
    static final int PROGRAM_BY_ID = 108;

    // The URI Matcher used by this content provider.
    private final UriMatcher sUriMatcher = buildUriMatcher();
    public static final int MAJOR_CATEGORY_NAME = 8;
    public static final int CATEGORY_NAME = 7;
    public static final int CATEGORY = 6;

    static final int NREPORT_BY_EMAIL = 109;
    public static final int CATEGORY_WITH_MAJOR_CAT = 5;
    public static final int MAJOR_CAT = 4;
    public static final int STORY_WITH_CATEGORY_AND_DATE = 3;
    public static final int STORY_WITH_CATEGORY = 2;
    public static final int STORY = 1;
    public static final int ATTACHMENT = 12;
    public static final int N_REPORT_ATTACHMENT = 11;
    public static final int N_REPORT = 10;
    public static final int ATTACHMENT_ALL = 13;
    public static final int STORY_WITH_ID = 14;
    public static final int ADVERT = 120;
    public static final int ADVERT_WITH_CATEGORY = 121;
    public static final int ADVERT_BY_ID = 124;

    private static final SQLiteQueryBuilder sStoryJoinCategoryQueryBuilder;

    private static final String sStorySelection =
            "story.category = ? ";

    private static final String sStorySelectionWithDate =
            "story.category = ? AND story.created >= ? ";

    private static final String sStoryByID =
            "story.nid = ? ";

    private static final String sAdvertByID =
            "advert._id = ? ";

    private static final String sAdvertSelection =
            "advert.placement = ? ";

    static{
        sStoryJoinCategoryQueryBuilder = new SQLiteQueryBuilder();
        // The space after "category." is allowed by SQL and still names the cat_name column; the
        // inner join drops stories whose category value has no matching category row. The category
        // side gives only cat_name, so with no projection the one created and _id are the story's.
        sStoryJoinCategoryQueryBuilder.setTables("story INNER JOIN (SELECT cat_name FROM category) AS category ON story.category = category.  cat_name");
    }

    private static final String sMIdCategorySelection =
            "category.m_cat_id = ? ";

    private static final String sNameCategorySelection =
            "category.cat_name = ? ";

    private static final String sNameMajorCategorySelection =
            "major_category.m_cat_name = ? ";

    private static final String sEnabledOrDisabledCategorySelection =
            "category.enabled = ? ";

    private static final String sN_ReportIdSelection =
            "n_report._id = ? ";

    private static final String sN_AttachmentIdSelection =
            "attachment.n_report_id = ? ";

    private static final String sN_ReportEmailSelection =
            "n_report.email = ? ";

    private static final SQLiteQueryBuilder sCategoryJoinMajorQueryBuilder;

    static{
        sCategoryJoinMajorQueryBuilder = new SQLiteQueryBuilder();
        // The inner join keeps only categories whose m_cat_id points at an existing major_category
        // row.
        sCategoryJoinMajorQueryBuilder.setTables("category INNER JOIN major_category ON category.m_cat_id = major_category.  _id");
    }

    private static final SQLiteQueryBuilder sNReportJoinAttachQueryBuilder;

    static{
        sNReportJoinAttachQueryBuilder = new SQLiteQueryBuilder();
        // Because this is an inner join, a report without any attachment never appears in results
        // built on it.
        sNReportJoinAttachQueryBuilder.setTables("n_report INNER JOIN attachment ON n_report._id = attachment.  n_report_id");
    }


    /**
     * Only a "date" key is touched, and it is rewritten in the caller's ContentValues, so the
     * caller sees the normalized value afterwards.
     */
    private void normalizeDate(ContentValues values) {
        // normalize the date value
        if (values.containsKey("date")) {
            long dateValue = values.getAsLong("date");
            values.put("date", DatabaseContract.normalizeDate(dateValue));
        }
    }

    static UriMatcher buildUriMatcher() {
        // The code passed into the constructor represents the code to return for the root
        // URI.  It's common to use NO_MATCH as the code for this case.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.calteMex.ntvuganda";

        // The matcher tries sibling patterns in the order they are added and keeps the first that
        // fits, and "*" also fits a numeric segment, so moving an addURI line can change which
        // code a URI resolves to.
        matcher.addURI(authority, "story", STORY);
        matcher.addURI(authority, "story/#", STORY_WITH_ID);
        matcher.addURI(authority, "story/*", STORY_WITH_CATEGORY);
        matcher.addURI(authority, "story/*/#", STORY_WITH_CATEGORY_AND_DATE);
        matcher.addURI(authority, "major_category", MAJOR_CAT);
        matcher.addURI(authority, "category", CATEGORY);

        matcher.addURI(authority, "category/enabled", CATEGORY_ENABLED);
        matcher.addURI(authority, "category/disabled", CATEGORY_DISABLED);

        matcher.addURI(authority, "category/#", CATEGORY_WITH_MAJOR_CAT);
        matcher.addURI(authority, "category/name/*", CATEGORY_NAME);
        matcher.addURI(authority, "major_category/*", MAJOR_CATEGORY_NAME);

        matcher.addURI(authority, "n_report", N_REPORT);
        matcher.addURI(authority, "n_report/*", NREPORT_BY_EMAIL);

        matcher.addURI(authority, "n_report/#", N_REPORT_ATTACHMENT);

        matcher.addURI(authority, "attachment", ATTACHMENT_ALL);
        matcher.addURI(authority, "attachment/#", ATTACHMENT);

        matcher.addURI(authority, "weather", WEATHER);
        matcher.addURI(authority, "weather/*", WEATHER_WITH_LOCATION);
        matcher.addURI(authority, "weather/*/#", WEATHER_WITH_LOCATION_AND_DATE);

        matcher.addURI(authority, "category/*/#", CATEGORY_WITH_ID);

        matcher.addURI(authority, "advert", ADVERT);
        matcher.addURI(authority, "advert/#", ADVERT_BY_ID);
        matcher.addURI(authority, "advert/*", ADVERT_WITH_CATEGORY);

        matcher.addURI(authority, "lineup", PROGRAM);
        matcher.addURI(authority, "lineup/program/#", PROGRAM_BY_ID);
        matcher.addURI(authority, "lineup/lineup/#", LINEUP_BY_ID);


        matcher.addURI(authority, "location", LOCATION);

        return matcher;
    }


    /**
     * Returning true reports a successful start; the database handle is taken once here and reused
     * by the insert, update and delete paths.
     */
    @Override
    public boolean onCreate() {
    /*Simply create and initialise our DatabaseHelper  */

        mOpenHelper = new DatabaseHelper(getContext());
        db = mOpenHelper.getDb();

        return true;
    }

    /**
     * For "attachment/#" the number is the owning report's id, matched against
     * attachment.n_report_id, so the cursor can hold several attachments.
     */
    private Cursor getAttachmentById(Uri uri, String[] projection, String sortOrder) {
        String sAttachmentNReportId =
                DatabaseContract.Attachment.getStringFromUri(uri, 1);

        String[] selectionArgs = new String[]{sAttachmentNReportId};


        return mOpenHelper.getDb().query(
                    "attachment",  // Table To Query
                    projection, //Columns To Return
                    sN_AttachmentIdSelection, //Columns for the where Clause
                    selectionArgs, //Values for the where Clause
                    null, //Columns To Group By
                    null, //Columns To Filter By Row Group
                    sortOrder //Sort Order
            );
    }

    private Cursor getAttachment(String[] projection, String sSelection, String[] sSelectionArgs, String sSortOrder) {

        return mOpenHelper.getDb().query(
                "attachment",  // Table To Query
                projection, //Columns To Return
                sSelection, //Columns for the where Clause
                sSelectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }

    private Cursor getN_Report(String[] projection, String sSelection, String[] sSelectionArgs, String sSortOrder) {

        return mOpenHelper.getDb().query(
                "n_report",  // Table To Query
                projection, //Columns To Return
                sSelection, //Columns for the where Clause
                sSelectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }

    private Cursor getN_ReportAndAttachment(Uri uri, String[] projection, String sSortOrder) {
        String sN_ReportEmail =
                DatabaseContract.N_Report.getStringFromUri(uri, 1);

        String[] selectionArgs = new String[]{sN_ReportEmail};

        return sNReportJoinAttachQueryBuilder.query(
                mOpenHelper.getDb(), // The Database
                projection, // The Columns To Return
                sN_ReportEmailSelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }

    private Cursor getCategoryByName(Uri uri, String[] projection, String sortOrder) {
        String sCategoryName = DatabaseContract.CategoryEntry.getStringFromUri(uri,2);

        String[] selectionArgs = new String[]{sCategoryName};

        return mOpenHelper.getReadableDatabase().query(
                "category",  // Table To Query
                projection, //Columns To Return
                sNameCategorySelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    /**
     * No arguments are bound; rows are kept only when enabled compares equal to the literal '1'.
     */
    private Cursor getCategoryEnabled(String[] projection, String sortOrder) {

        return mOpenHelper.getReadableDatabase().query(
                "category",  // Table To Query
                projection, //Columns To Return
                "enabled='1'", //Columns for the where Clause
                null, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }


    /**
     * Matches by cat_name and returns the number of rows changed, which is 0 when no category has
     * that name.
     */
    private int updateCategory (ContentValues contentValues,String sCategoryName){

        String sSelection = "cat_name=?";

        String[] selectionArgs = new String[] {sCategoryName};

        return mOpenHelper.getDb().update("category",contentValues,sSelection,selectionArgs);
    }

    private Cursor getCategories(String[] projection, String sSelection, String[] selectionArgs, String sSortOrder) {

       return mOpenHelper.getDb().query(
                "category",  // Table To Query
                projection, //Columns To Return
                sSelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }


    /**
     * Same as the enabled query but keeps rows whose enabled value equals the literal '0'.
     */
    private Cursor getCategoryDisabled(String[] projection, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(
                "category",  // Table To Query
                projection, //Columns To Return
                "enabled='0'", //Columns for the where Clause
                null, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    private Cursor getMajorCategoryByName(Uri uri, String[] projection, String sortOrder) {

            String sMajorCategoryName = DatabaseContract.MajorCategoryEntry.getStringFromUri(uri,1);

            String[] selectionArgs = new String[]{sMajorCategoryName};

            return mOpenHelper.getDb().query(
                    "major_category",  // Table To Query
                    projection, //Columns To Return
                    sNameMajorCategorySelection, //Columns for the where Clause
                    selectionArgs, //Values for the where Clause
                    null, //Columns To Group By
                    null, //Columns To Filter By Row Group
                    sortOrder //Sort Order
            );
    }


    private Cursor getCategory(String[] projection, String sSelection, String[] selectionArgs, String sSortOrder) {

        return mOpenHelper.getDb().query(
                "category",  // Table To Query
                projection, //Columns To Return
                sSelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }

    private Cursor getCategoryWithMajor(Uri uri, String[] projection, String sortOrder) {
        long iMCategoryId =
                DatabaseContract.CategoryEntry.getNumberFromUri(uri,1);

        // The number is cut to an int before use, so an id above the int range wraps; for example
        // 4294967299 becomes 3.
        String [] selectionArgs = new String[]{Integer.toString((int) iMCategoryId)};

        return sCategoryJoinMajorQueryBuilder.query(
                mOpenHelper.getDb(), // The Database
                projection, // The Columns To Return
                sMIdCategorySelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    private Cursor getMajorCategory(String[] projection, String sSelection, String[] selectionArgs, String sSortOrder) {

        return mOpenHelper.getDb().query(
                "major_category",  // Table To Query
                projection, //Columns To Return
                sSelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }


    private Cursor getStory(String[] projection, String sSelection, String[] selectionArgs, String sSortOrder) {

        return mOpenHelper.getReadableDatabase().query(
                "story",  // Table To Query
                projection, //Columns To Return
                sSelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }

    private Cursor getAdvert(String[] projection, String sSelection, String[] selectionArgs, String sSortOrder) {

        return mOpenHelper.getReadableDatabase().query(
                "advert",  // Table To Query
                projection, //Columns To Return
                sSelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sSortOrder //Sort Order
        );
    }

    /**
     * Segment 1 of "story/#" is matched against story.nid, and through the join a story is only
     * found if its category exists in the category table.
     */
    private Cursor getStoryWithID(Uri uri, String[] projection, String sortOrder) {

        long storyId =
                DatabaseContract.StoryEntry.getNumberFromUri(uri,1);

        String [] selectionArgs = new String[]{Integer.toString((int) storyId)};

        return sStoryJoinCategoryQueryBuilder.query(
                mOpenHelper.getReadableDatabase(), // The Database
                projection, // The Columns To Return
                sStoryByID, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    private Cursor getAdvertWithCategory(Uri uri, String[] projection, String sortOrder) {
        String sAdvertName =
                DatabaseContract.AdvertEntry.getStringFromUri(uri,1);

        String[] selectionArgs = new String[]{sAdvertName};

        return sAdvertQueryBuilder.query(
                mOpenHelper.getDb(), // The Database
                projection, // The Columns To Return
                sAdvertSelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    private Cursor getAdvertWithID(Uri uri, String[] projection, String sortOrder) {
        long iAdvertId =
                DatabaseContract.AdvertEntry.getNumberFromUri(uri,1);

        String[] selectionArgs = new String[]{Integer.toString((int) iAdvertId)};
        return  sAdvertQueryBuilder.query(

                mOpenHelper.getReadableDatabase(), // The Database
                projection, // The Columns To Return
                sAdvertByID, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );

    }

    private static final SQLiteQueryBuilder sAdvertQueryBuilder;

    static{
        sAdvertQueryBuilder = new SQLiteQueryBuilder();
        sAdvertQueryBuilder.setTables("advert");
    }

    private static final SQLiteQueryBuilder sStoryWithID;

    static{
        sStoryWithID = new SQLiteQueryBuilder();
        sStoryWithID.setTables("story");
    }

    private static final SQLiteQueryBuilder sProgramQueryBuilder;

    static{
        sProgramQueryBuilder = new SQLiteQueryBuilder();
        sProgramQueryBuilder.setTables("programLineup");
    }

    private static final SQLiteQueryBuilder sWeatherByLocationSettingQueryBuilder;

    private static final String sLocationSettingSelection =
           "location.location_setting = ? ";

    private static final String sLocationSettingAndDaySelection =
            "location.location_setting = ? AND date = ? ";

    private static final String sLocationSettingWithStartDateSelection =
            "location.location_setting = ? AND date >= ? ";

    static{
        sWeatherByLocationSettingQueryBuilder = new SQLiteQueryBuilder();

        //This is an inner join which looks like
        //weather INNER JOIN location ON weather.location_id = location._id
        sWeatherByLocationSettingQueryBuilder.setTables(
               "weather INNER JOIN location ON weather.location_id = location._id"
        );

    }

    private Cursor getWeatherByLocationSetting(Uri uri, String[] projection, String sortOrder) {
        String locationSetting = DatabaseContract.WeatherEntry.getLocationSettingFromUri(uri);
        // get start date if present in the uri
        long startDate = DatabaseContract.WeatherEntry.getStartDateFromUri(uri);

        String [] selectionArgs;
        String selection;


        // A start date of 0 means the URI carried none, so every date for the location is
        // returned; any other value keeps rows on or after it.
        if(startDate==0){
            selectionArgs = new String[]{locationSetting};
            selection = sLocationSettingSelection;
        } else{
            selectionArgs = new String[]{locationSetting, Long.toString(startDate)};
            selection = sLocationSettingWithStartDateSelection;
        }

        return sWeatherByLocationSettingQueryBuilder.query(
                mOpenHelper.getReadableDatabase(), // The Database
                projection, // The Columns To Return
                selection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }


    /**
     * In "lineup/lineup/#" the number is segment 2 and is compared with day_id, so one URI can
     * return many program entries.
     */
    private Cursor getLineUPWithID(Uri uri, String[] projection, String sortOrder) {

        long dayId =
                DatabaseContract.LineupEntry.getNumberFromUri(uri,2);

        String [] selectionArgs = new String[]{Integer.toString((int) dayId)};

        return sProgramQueryBuilder.query(
                mOpenHelper.getReadableDatabase(), // The Database
                projection, // The Columns To Return
                sLineUpByID, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    private static final String sLineUpByID =
            "programLineup.day_id = ? ";

    private static final String sProgramByID =
            "programLineup.entry_id = ? ";

    /**
     * In "lineup/program/#" the number is segment 2 and is compared with entry_id.
     */
    private Cursor getProgramWithID(Uri uri, String[] projection, String sortOrder) {

        long programId =
                DatabaseContract.LineupEntry.getNumberFromUri(uri,2);

        String [] selectionArgs = new String[]{Integer.toString((int) programId)};

        return sProgramQueryBuilder.query(
                mOpenHelper.getReadableDatabase(), // The Database
                projection, // The Columns To Return
                sProgramByID, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    private Cursor getStoryWithCategory(Uri uri, String[] projection, String sortOrder) {
        String sCategoryName =
                DatabaseContract.StoryEntry.getStringFromUri(uri,1);

        String [] selectionArgs = new String[]{sCategoryName};

        return sStoryJoinCategoryQueryBuilder.query(
                mOpenHelper.getDb(), // The Database
                projection, // The Columns To Return
                sStorySelection, //Columns for the where Clause
                selectionArgs, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }

    /**
     * Dates are compared for exact equality, so this only finds rows whose date went through
     * normalizeDate on insert or update the same way as the date in the URI.
     */
    private Cursor getWeatherByLocationSettingAndDate(Uri uri, String[] projection, String sortOrder) {
        String locationSetting = DatabaseContract.WeatherEntry.getLocationSettingFromUri(uri);
        long date = DatabaseContract.WeatherEntry.getDateFromUri(uri);

        return sWeatherByLocationSettingQueryBuilder.query(
                mOpenHelper.getReadableDatabase(), // The Database
                projection, // The Columns To Return
                sLocationSettingAndDaySelection, //Columns for the where Clause
                new String[]{locationSetting, Long.toString(date)}, //Values for the where Clause
                null, //Columns To Group By
                null, //Columns To Filter By Row Group
                sortOrder //Sort Order
        );
    }


    private long insertAdvert(Uri uri, ContentValues values) {

        db.beginTransaction();
        Cursor cursor = null;
        try {
            String expiryTime = values.getAsString("expiryTime");
            String startTime = values.getAsString("startTime");
            String owner = values.getAsString("owner");
            String sImageUrl = values.getAsString("image_url");

            // Whatever Happens I don't want a single Advert to be Displayed TWICE

            String columns[] = new String[]{"_id","owner","expiryTime","image_url"};

            String selection = "image_url" + "=?";

            String[] selectionArgs = new String[]{sImageUrl};

            cursor = db.query("advert",
                    columns,
                    selection, selectionArgs,
                    null, null, null);

            long advert_id;

            // The image_url lookup and the insert run inside one transaction, so no second insert of
            // the same URL can land between the check and the write on this connection.
            if(cursor.getCount()==0){

                //Expected zero no matching results...
                Log.i(TAG,"Inserting Advert now ");
                advert_id = db.insert("advert", null, values);
                db.setTransactionSuccessful();


            }
            else if(cursor.getCount()==1){

                Log.i(TAG,"This advert exists already");

                cursor.moveToFirst();

                int map_id = cursor.getInt(cursor.getColumnIndex("_id"));
                String local_url = cursor.getString(cursor.getColumnIndex("image_url"));
                String local_expiryTime= cursor.getString(cursor.getColumnIndex("expiryTime"));

                if(!local_expiryTime.equals(expiryTime)){
                    // This clears and refills the caller's own ContentValues, so after this call the
                    // caller's object holds only owner, expiryTime, startTime and modified_time.
                    values.clear();
                    Log.i(TAG,"Updating Advert" + " URL = "+local_url
                            +". WIll now Expire at " + expiryTime);

                    values.put("owner", owner);
                    values.put("expiryTime", expiryTime);
                    values.put("startTime", startTime);
                    values.put("modified_time", System.currentTimeMillis());

                    // The caller gets the updated row's _id, as a fresh insert gives the new one.
                    db.update("advert", values, "_id"+"=?", new String[]{Long.toString(map_id)});
                    advert_id = map_id;

                    Log.d(TAG, "Advert " + " ID in Database = " + values.getAsInteger("_id"));
                    Log.d(TAG,"After updating " + " ID= "+advert_id);

                }else{
                    // Any value above zero lets insert() build a result URI instead of throwing, so
                    // this fixed number marks "already stored, nothing changed" rather than naming a
                    // row.
                    advert_id = 5000;
                    Log.i(TAG,"Duplicate Advert Received, ignoring...");
                }

                db.setTransactionSuccessful();

            } else{
                // More than one stored row with this image_url is treated as a failure: the
                // transaction is never marked successful, the return is -1, and insert() turns that
                // into an SQLException.
                Log.i(TAG,"FAILING...");
                Log.i(TAG,"SIZE OF CURSOR = "+cursor.getCount());
                advert_id=-1;
            }

            return advert_id;
        } finally {
            // The cursor is closed and the transaction ended on every path, also when a step
            // above throws, so no transaction is left open on the shared connection.
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Codes not listed here, such as advert, lineup, story by id, report by email and category by
     * name, enabled or disabled, throw instead of returning a type.
     */
    @Override
    public String getType(Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case WEATHER_WITH_LOCATION_AND_DATE:
                return "vnd.android.cursor.item/com.calteMex.ntvuganda/weather";
            case WEATHER_WITH_LOCATION:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/weather";
            case WEATHER:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/weather";
            case LOCATION:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/location";

            case STORY_WITH_CATEGORY:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/story";

            case STORY_WITH_CATEGORY_AND_DATE:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/story";

            case STORY:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/story";

            case MAJOR_CAT:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/major_category";

            case MAJOR_CATEGORY_NAME:
                return "vnd.android.cursor.item/com.calteMex.ntvuganda/major_category";

            case CATEGORY:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/category";

            case CATEGORY_WITH_MAJOR_CAT:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/category";

            case N_REPORT:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/n_report";

            case N_REPORT_ATTACHMENT:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/n_report";

            case ATTACHMENT_ALL:
                return "vnd.android.cursor.dir/com.calteMex.ntvuganda/n_report";

            case ATTACHMENT:
                return "vnd.android.cursor.item/com.calteMex.ntvuganda/n_report";

            case CATEGORY_WITH_ID:
                return "vnd.android.cursor.item/com.calteMex.ntvuganda/category";



            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }



    }

    /**
     * Every table treats an id of zero or less as a failed insert and throws; notifyChange runs
     * only after a row was stored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        final int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            case WEATHER: {
                normalizeDate(values);
                long _id = db.insert("weather", null, values);
                if ( _id > 0 )
                    returnUri = DatabaseContract.WeatherEntry.buildWeatherUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case LOCATION: {
                long _id = db.insert("location", null, values);
                if ( _id > 0 )
                    returnUri = DatabaseContract.LocationEntry.buildLocationUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }

            case CATEGORY: {

                // With CONFLICT_IGNORE a duplicate row comes back as -1 instead of raising, so
                // re-inserting an existing category ends in the exception below.
                long _id = db.insertWithOnConflict("category", null, values,SQLiteDatabase.CONFLICT_IGNORE);
                if ( _id > 0 )
                    returnUri = DatabaseContract.CategoryEntry.buildUriWithNumber((int) _id);
                else
                    throw new UnsupportedOperationException("Failed to insert row into : " + uri);
                break;
            }

            case STORY: {
                long _id = db.insert("story", null, values);
                if ( _id > 0 )
                    returnUri = DatabaseContract.StoryEntry.buildUriWithNumber((int)_id);
                else
                    throw new UnsupportedOperationException("Failed to insert row into : " + uri);



                break;
            }

            case MAJOR_CAT: {
                long _id = db.insert("major_category", null, values);
                if ( _id > 0 )
                    returnUri = DatabaseContract.MajorCategoryEntry.buildUriWithNumber((int)_id);
                else
                    throw new UnsupportedOperationException("Failed to insert row into : " + uri);
                break;
            }

        case N_REPORT: {
            long _id = db.insert("n_report", null, values);
            if ( _id > 0 )
                returnUri = DatabaseContract.N_Report.buildUriWithNumber((int) _id);
            else
                throw new UnsupportedOperationException("Failed to insert row into : " + uri);
            break;
        }

            case ATTACHMENT_ALL: {
                long _id = db.insert("attachment", null, values);
                if ( _id > 0 )
                    returnUri = DatabaseContract.Attachment.buildUriWithNumber((int) _id);
                else
                    throw new UnsupportedOperationException("Failed to insert row into : " + uri);
                break;
            }

        case ADVERT: {

            long _id = insertAdvert(uri, values);
            // An id of zero or less, including the -1 from a duplicate-URL conflict in
            // insertAdvert, becomes an SQLException here.
            if ( _id > 0 )
                returnUri = DatabaseContract.AdvertEntry.buildUriWithNumber((int) _id);
            else
                throw new SQLException("Failed to insert row into " + uri);

            break;
        }

            case PROGRAM: {
                long _id = db.insert("programLineup", null, values);
                if ( _id > 0 )
                    returnUri = DatabaseContract.LineupEntry.buildUriWithNumber((int) _id);
                else
                    throw new UnsupportedOperationException("Failed to insert row into : " + uri);
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return returnUri;


    }


    /**
     * Weather, location and the story and advert id routes return the row count as is, while the
     * other routes throw when nothing was deleted; observers are notified only when the count is
     * non-zero.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {


        // A "1" selection deletes all rows and still reports the count
        if ( null == selection ) selection = "1";

        int rowsDeleted;
        final int match = sUriMatcher.match(uri);
        long _id;

        switch (match) {

            case WEATHER:
                rowsDeleted = db.delete(
                        "weather", selection, selectionArgs);
                break;

            case LOCATION:
                rowsDeleted = db.delete(
                        "location", selection, selectionArgs);
                break;

            case STORY:
                _id = db.delete("story", selection, selectionArgs);
                // For this table a delete that matches nothing throws rather than returning 0;
                // only weather and location report zero quietly.
                if ( _id > 0 )
                    rowsDeleted = (int) _id;
                else
                    throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                break;

            case STORY_WITH_ID:
                // "story/<nid>", as ItemClearer removes old stories one by one
                rowsDeleted = db.delete("story", "nid=?", new String[]{uri.getLastPathSegment()});
                break;

            case CATEGORY:

                _id = db.delete("category", selection, selectionArgs);
                if ( _id > 0 )
                    rowsDeleted = (int) _id;
                else
                    throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                break;

            case MAJOR_CAT:

                _id = db.delete("major_category", selection, selectionArgs);
                if ( _id > 0 )
                    rowsDeleted = (int) _id;
                else
                    throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                break;

            case N_REPORT:
                _id = db.delete("n_report", selection, selectionArgs);
                if ( _id > 0 )
                    rowsDeleted = (int) _id;
                else
                    throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                break;

            case ADVERT:
                _id = db.delete("advert", selection, selectionArgs);
                if ( _id > 0 )
                    rowsDeleted = (int) _id;
                else
                    throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                break;
            case ADVERT_BY_ID:
                // The last segment must parse as an int, or a NumberFormatException escapes; the
                // caller's selection is not used on this route.
                rowsDeleted = deleteAdvert(Integer.parseInt(uri.getLastPathSegment()));

                break;

            case ATTACHMENT_ALL:
                _id = db.delete("attachment", selection, selectionArgs);
                if ( _id > 0 )
                    rowsDeleted = (int) _id;
                else
                    throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                break;




            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }

        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }


        return rowsDeleted;
    }

    private int deleteAdvert(int advertId) {

        String[] selectionArgs = new String[]{Integer.toString(advertId)};

        String sAdvText = "_id"+"=?";

        // The result is the number of rows deleted, so delete() notifies only when one was removed.
        return db.delete("advert", sAdvText, selectionArgs);
    }


    /**
     * A null selection reaches SQLite as no WHERE clause and so updates every row of the table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {



        final int match = sUriMatcher.match(uri);
        long _id;

        int rowsUpdated;

         switch (match){
             case WEATHER:
                 normalizeDate(values);
                 rowsUpdated = db.update("weather", values, selection,
                         selectionArgs);
                 break;

             case LOCATION:
                 rowsUpdated = db.update("location", values, selection,
                         selectionArgs);
                 break;

             case STORY:
                 _id = db.update("story",values,selection,selectionArgs);
                 // As in delete(), a zero-row update throws for every table except weather and
                 // location.
                 if ( _id > 0 )
                     rowsUpdated = (int) _id;
                 else
                     throw new UnsupportedOperationException("Failed to Update row into : " + uri);
                 break;

             case MAJOR_CAT:
                 _id = db.update("major_category",values,selection,selectionArgs);
                 if ( _id > 0 )
                     rowsUpdated = (int) _id;
                 else
                     throw new UnsupportedOperationException("Failed to Update row into : " + uri);
                 break;

             // The id segments of the URI are not read here, so the caller names the rows in its
             // selection and arguments, as DatabaseHandler.setEnabledCategories does with "_id = ?".
             case CATEGORY_WITH_ID:
                 _id = db.update("category",values,selection,selectionArgs);
                 if ( _id > 0 )
                     rowsUpdated = (int) _id;
                 else
                     throw new UnsupportedOperationException("Failed to Update row into : " + uri);
                 break;

             case CATEGORY:
                 _id = db.update("category",values,selection,selectionArgs);
                 if ( _id > 0 )
                     rowsUpdated = (int) _id;
                 else
                     throw new UnsupportedOperationException("Failed to Update row into : " + uri);
                 break;

             case CATEGORY_NAME:

                 // A count of zero is returned rather than thrown; observers of this URI are told
                 // of a change at the end like the other routes.
                 rowsUpdated = updateCategory(values, uri.getLastPathSegment());
                 break;

             case N_REPORT:
                 _id = db.update("n_report",values,selection,selectionArgs);
                 if ( _id > 0 )
                     rowsUpdated = (int) _id;
                 else
                     throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                 break;

             case ATTACHMENT_ALL:
                 _id = db.update("attachment",values,selection,selectionArgs);
                 if ( _id > 0 )
                     rowsUpdated = (int) _id;
                 else
                     throw new UnsupportedOperationException("Failed to Delete row into : " + uri);
                 break;

             case ADVERT:
                 _id = db.update("advert",values,selection,selectionArgs);
                 if ( _id > 0 )
                     rowsUpdated = (int) _id;
                 else
                     throw new UnsupportedOperationException("Failed to Update row into : " + uri);
                 break;



             default:
                 throw new UnsupportedOperationException("Unknown Uri: " + uri);

         }


        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }


    /**
     * Only weather and story URIs take batches; any other URI throws rather than falling back to
     * single inserts.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case WEATHER:

                // The whole batch shares one transaction; an exception partway through leaves it
                // unmarked, so endTransaction() rolls back every row of the batch.
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        normalizeDate(value);
                        long _id = db.insert("weather", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // The change is announced even when no row was stored.
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;

                case STORY:

                    db.beginTransaction();
                    int returnCountStory = 0;

                    try {
                        for(ContentValues value : values){
                            // Rows that hit a constraint are skipped rather than failing the
                            // batch, so the returned count covers only newly stored stories.
                            long _id = db.insertWithOnConflict("story", null, value,SQLiteDatabase.CONFLICT_IGNORE);
                            if (_id != -1) {
                                returnCountStory++;
                            }
                        }
                        db.setTransactionSuccessful();
                    }finally {
                        db.endTransaction();
                    }

                    getContext().getContentResolver().notifyChange(uri, null);


                    return returnCountStory;
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }

    }

    /**
     * Routes that read their values from the URI ignore the caller's selection and arguments; only
     * the plain table routes pass them through.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Here's the switch statement that, given a URI, will determine what kind of request it is,
        // and query the database accordingly.
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {
            // "weather/*/#"
            case WEATHER_WITH_LOCATION_AND_DATE:
            {
                retCursor = getWeatherByLocationSettingAndDate(uri, projection, sortOrder);
                break;
            }
            // "weather/*"
            case WEATHER_WITH_LOCATION: {
                retCursor = getWeatherByLocationSetting(uri, projection, sortOrder);
                break;
            }
            // "weather"
            // select * from weather...
            case WEATHER: {

                retCursor = mOpenHelper.getReadableDatabase().query(
                        "weather",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            // "location"
            case LOCATION: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "location",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }

            case STORY_WITH_CATEGORY:
                retCursor = getStoryWithCategory(uri, projection, sortOrder);
                break;

            // "story/<category>/<date>": the category's stories created at or after the date
            case STORY_WITH_CATEGORY_AND_DATE:
                retCursor = sStoryJoinCategoryQueryBuilder.query(mOpenHelper.getDb(), projection, sStorySelectionWithDate,
                        new String[]{DatabaseContract.StoryEntry.getStringFromUri(uri, 1),
                                DatabaseContract.StoryEntry.getStringFromUri(uri, 2)}, null, null, sortOrder);
                break;

            case STORY:
                retCursor = getStory(projection, selection, selectionArgs, sortOrder);
                break;

            case MAJOR_CAT:
                retCursor = getMajorCategory(projection,selection,selectionArgs,sortOrder);
                break;

            case MAJOR_CATEGORY_NAME:
                retCursor = getMajorCategoryByName(uri,projection,sortOrder);
                break;

            case CATEGORY:
                retCursor = getCategory(projection,selection,selectionArgs,sortOrder);
                break;

            case CATEGORY_WITH_MAJOR_CAT:
                retCursor = getCategoryWithMajor(uri,projection,sortOrder);
                break;

            case CATEGORY_NAME:
                retCursor = getCategoryByName(uri,projection,sortOrder);
                break;



            case CATEGORY_ENABLED:
                retCursor = getCategoryEnabled(projection,sortOrder);
                break;

            case CATEGORY_DISABLED:
                retCursor = getCategoryDisabled(projection,sortOrder);
                break;

            case N_REPORT:
                retCursor = getN_Report(projection,selection,selectionArgs,sortOrder);
                break;

            case NREPORT_BY_EMAIL:
                retCursor = getN_ReportAndAttachment(uri,projection,sortOrder);
                break;

                case ATTACHMENT_ALL:
                retCursor = getAttachment(projection,selection,selectionArgs,sortOrder);
                break;

            case ATTACHMENT:
                retCursor = getAttachmentById(uri,projection,sortOrder);
                break;

            case STORY_WITH_ID:
                retCursor = getStoryWithID(uri,projection,sortOrder);
                break;

            case ADVERT:
                retCursor = getAdvert(projection,selection,selectionArgs,sortOrder);
                break;

            case ADVERT_WITH_CATEGORY:
                retCursor = getAdvertWithCategory(uri,projection,sortOrder);
                break;

            case PROGRAM_BY_ID:
                retCursor = getProgramWithID(uri,projection,sortOrder);
                break;

            case LINEUP_BY_ID:
                retCursor = getLineUPWithID(uri,projection,sortOrder);
                break;

            case ADVERT_BY_ID:
                retCursor = getAdvertWithID(uri,projection,sortOrder);
                break;



            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
        // Binding the cursor to the request URI lets the notifyChange calls in insert, update,
        // delete and bulkInsert reach cursors that were opened on it.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }


}
