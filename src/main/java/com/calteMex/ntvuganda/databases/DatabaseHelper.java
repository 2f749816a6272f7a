/*
 * Builds and versions the app's local SQLite file: onCreate lays out nine tables for the program
 * lineup, adverts, a two-level category tree with its stories, user news reports with their
 * attachments, and locations with weather rows. Callers reach the database through getDb, and the
 * first open runs onCreate on a new file or onUpgrade when the stored version is lower than
 * VERSION_NUMBER. An upgrade keeps no data: it drops every table, zeroes two timestamps in shared
 * preferences and rebuilds the schema from onCreate.
 */
package com.calteMex.ntvuganda.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calteMex.ntvuganda.MainActivity;

public class DatabaseHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    private static final int VERSION_NUMBER = 6;
    /**
     * File name handed to the helper; package-private, so code in this package can name the same
     * file.
     */
    static final String DATABASE_NAME = "ntv.db";
    /**
     * Each type fragment starts with a space so it can be appended straight after a column name,
     * e.g. "time" + TEXT_TYPE gives "time TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER = " integer";
    private static final String COMMA_SEP = ", ";
    /**
     * Held only so onUpgrade can reach shared preferences.
     */
    private Context mContext ;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION_NUMBER);
       mContext = context;
    }

    /**
     * Opens the file for reading and writing, creating it on first use; that open is where
     * onCreate or onUpgrade runs, on the calling thread.
     */
    public SQLiteDatabase getDb() {

        return getWritableDatabase();
    }

    /**
     * Runs once for a new file. programLineup and advert use IF NOT EXISTS, but the other seven
     * use a plain CREATE TABLE and need those tables absent, which onUpgrade ensures by dropping
     * them first. story.category points at category.cat_name, a UNIQUE column, so stories link to
     * categories by name rather than by id. The CHECK lists on n_report and attachment reject
     * other strings, though a NULL still passes. In weather, a second row with the same date and
     * location_id replaces the first instead of failing, so saving the same day twice for location
     * 3 leaves one row.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // NOTE: The CHECK( "column" IN (value1,value2,  ... ) ) constraint limits the column value to a given set of values

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "programLineup" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                "day_id" + INTEGER + COMMA_SEP +
                "time" + TEXT_TYPE +  COMMA_SEP +
                "entry_id" + INTEGER + COMMA_SEP +
                "progname" + TEXT_TYPE + COMMA_SEP +
                "description" + TEXT_TYPE + " )");

        // Advert rows mix types: start and expiry times are stored as TEXT while created and
        // modified times are INTEGER. activated is the only column that must be given a value on
        // insert.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "advert" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                "type" + " varchar(50)" + COMMA_SEP +
                "placement" + " varchar(50)" + COMMA_SEP +
                "owner" + " varchar(50)" + COMMA_SEP +
                "image_url" + " text" + COMMA_SEP +

                "duration" + " int(100)" + COMMA_SEP +
                "views" + INTEGER + COMMA_SEP +
                "created_time" + " INTEGER" + COMMA_SEP +
                "modified_time" + " INTEGER" + COMMA_SEP +
                "expiryTime" + TEXT_TYPE + COMMA_SEP +
                "startTime" + TEXT_TYPE + COMMA_SEP +
                "activated" + " INT NOT NULL" + COMMA_SEP +
                "description" + TEXT_TYPE + COMMA_SEP +
                "from_date" + " DATE" + " )"
        );

        // Create a major category table
        sqLiteDatabase.execSQL("CREATE TABLE " + "major_category" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "m_cat_name" + " VARCHAR(150) UNIQUE NOT NULL, "
                + "created" + " INTEGER NOT NULL "
                + ");");

        // Create a category table
        sqLiteDatabase.execSQL("CREATE TABLE " + "category" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "cat_name" + " VARCHAR(150) UNIQUE NOT NULL, "
                + "created" + " INTEGER NOT NULL, "
                + "enabled" + " INTEGER NOT NULL, "
                + "m_cat_id" + " INTEGER NOT NULL, "
                + " FOREIGN KEY (" + "m_cat_id" + ") REFERENCES "
                + "major_category" + " (" + "_id" + ") " +
                "ON DELETE CASCADE ON UPDATE CASCADE "
                + ");");

        // Create a story table
        sqLiteDatabase.execSQL("CREATE TABLE " + "story" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "nid" + " INTEGER UNIQUE NOT NULL, "
                + "category" + " VARCHAR(30) NOT NULL, "
                + "title" + " TEXT NOT NULL, "
                + "description" + " TEXT NULL, "
                + "content" + " TEXT NOT NULL, "
                + "path" + " TEXT UNIQUE NOT NULL, "
                + "video" + " TEXT NOT NULL, "
                + "favorite" + " INT NOT NULL, "
                + "thumbnail" + " VARCHAR(255) NOT NULL, "
                + "created" + " INTEGER NOT NULL, "
                + " FOREIGN KEY (" + "category" + ") REFERENCES "
                + "category" + " (" + "cat_name" + ") " +
                "ON DELETE CASCADE ON UPDATE CASCADE "
                + ");");

        // Create an n_reports table
        sqLiteDatabase.execSQL("CREATE TABLE " + "n_report" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title" + " TEXT NOT NULL, "
                + "category" + " TEXT NULL, "
                + "content" + " TEXT NULL, "
                + "location" + " VARCHAR(75) NULL, "
                + "story_type" + " TEXT CHECK( "
                + "story_type" + " IN ('"
                + "Custom" + "','"
                + "Template" + "') ), "
                + "email" + " VARCHAR(255) NOT NULL, "
                + "status" + " TEXT CHECK( "
                + "status" + " IN ('"
                + "Sent" + "','"
                + "Pending" + "')  ), "
                + "created" + " INTEGER NOT NULL "
                + ");");

        // Create an attachment table
        sqLiteDatabase.execSQL("CREATE TABLE " + "attachment" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "path" + " TEXT NOT NULL, "
                + "type" + " TEXT CHECK( "
                + "type" + " IN ('"
                + "image" + "','"
                + "audio" + "','"
                + "video" + "') ), "
                + "n_report_id" + " INTEGER NOT NULL, "
                + "state" + " TEXT CHECK( "
                + "state" + " IN ('"
                + "Available" + "','"
                + "Removed" + "')  ), "
                + "created" + " INTEGER NOT NULL, "
                + " FOREIGN KEY (" + "n_report_id" + ") REFERENCES "
                + "n_report" + " (" + "_id" + ") " +
                "ON DELETE CASCADE ON UPDATE CASCADE "
                + ");");

        //Create a location table
        sqLiteDatabase.execSQL("CREATE TABLE " + "location" + " ("
                + "_id" + " INTEGER PRIMARY KEY,"
                + "location_setting" + " TEXT UNIQUE NOT NULL, "
                + "city_name" + " TEXT NOT NULL, "
                + "coord_lat" + " REAL NOT NULL, "
                + "coord_long" + " REAL NOT NULL "
                + " );");

        //Create a weather table
        sqLiteDatabase.execSQL("CREATE TABLE " + "weather" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "location_id" + " INTEGER NOT NULL, "
                + "date" + " INTEGER NOT NULL, "
                + "short_desc" + " TEXT NOT NULL, "
                + "weather_id" + " INTEGER NOT NULL,"
                + "min" + " REAL NOT NULL, "
                + "max" + " REAL NOT NULL, "
                + "humidity" + " REAL NOT NULL, "
                + "pressure" + " REAL NOT NULL, "
                + "wind" + " REAL NOT NULL, "
                + "degrees" + " REAL NOT NULL, "
                + " FOREIGN KEY (" + "location_id" + ") REFERENCES "
                + "location" + " (" + "_id" + "), "
                + " UNIQUE (" + "date" + ", "
                + "location_id" + ") ON CONFLICT REPLACE"
                + ");");

    }

    /**
     * Ignores both version numbers, so any upgrade wipes everything. story is dropped before
     * category and attachment before n_report, each ahead of the table it references, and onCreate
     * then rebuilds all nine tables from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        /*The upgrade policy is to simply discard the data and start over*/
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "story");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "category");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "major_category");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "attachment");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "n_report");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "location");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "weather");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "advert");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "programLineup");
        // Zeroes both stored times with synchronous commits before the schema is rebuilt, so once
        // the tables are emptied these keys read 0 as well.
        mContext.getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putLong("lastRefreshTime", 0).commit();
        mContext.getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putLong("lastLoadTime", 0).commit();
        // Recreates the empty schema inside the same upgrade, so the open that triggered the
        // upgrade returns a usable database.
        onCreate(sqLiteDatabase);
    }

}
