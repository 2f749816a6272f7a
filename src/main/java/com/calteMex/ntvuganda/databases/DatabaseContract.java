package com.calteMex.ntvuganda.databases;

import android.content.ContentUris;
import android.net.Uri;

import java.util.Calendar;

/**
 * The URIs of DatabaseProvider: one entry per table, each on the path that
 * DatabaseProvider.buildUriMatcher matches, with the helpers that build and read them.
 */
public class DatabaseContract {

    public static final String CONTENT_AUTHORITY = "com.calteMex.ntvuganda";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Dates are stored as the start of their day (local time), so a day can be matched exactly.
     */
    public static long normalizeDate(long startDate) {
        // For example, a time of 15:42 on some day becomes 00:00:00.000 of that day in the
        // device's time zone.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startDate);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Reads the path segments of an entry's URIs; segment 0 is the table's path.
     */
    static class Entry {
        /**
         * For example, on "story/42" segment 1 gives 42. A segment that is not a number throws
         * NumberFormatException.
         */
        public static long getNumberFromUri(Uri uri, int segment) {
            return Long.parseLong(uri.getPathSegments().get(segment));
        }

        public static String getStringFromUri(Uri uri, int segment) {
            // getPathSegments gives the segment decoded, so a name with spaces comes back as it
            // was appended.
            return uri.getPathSegments().get(segment);
        }
    }

    // "story", "story/<category>", "story/<nid>"
    public static final class StoryEntry extends Entry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("story").build();

        public static Uri buildUriWithString(String category) {
            // appendPath encodes the category, so spaces or slashes in it stay within one segment.
            return CONTENT_URI.buildUpon().appendPath(category).build();
        }

        public static Uri buildUriWithNumber(int id) {
            // Appends the id as the second segment, as in "story/42".
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    // "major_category", "major_category/<name>"
    public static final class MajorCategoryEntry extends Entry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("major_category").build();

        public static Uri buildUriWithString(String name) {
            return CONTENT_URI.buildUpon().appendPath(name).build();
        }

        public static Uri buildUriWithNumber(int id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    // "category", "category/enabled", "category/disabled", "category/<m_cat_id>",
    // "category/name/<name>", "category/id/<id>"
    public static final class CategoryEntry extends Entry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("category").build();

        public static Uri buildUriWithString(String value) {
            return CONTENT_URI.buildUpon().appendPath(value).build();
        }

        public static Uri buildUriWithNumber(int id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildCategoryWithName(String name) {
            // The "name" segment moves the name to segment 2, so it is not read as
            // category/<m_cat_id>.
            return CONTENT_URI.buildUpon().appendPath("name").appendPath(name).build();
        }

        public static Uri buildCategoryWithID(int id) {
            // Gives "category/id/<id>", with the id at segment 2.
            return ContentUris.withAppendedId(CONTENT_URI.buildUpon().appendPath("id").build(), id);
        }
    }

    // "n_report", "n_report/<email>"
    public static final class N_Report extends Entry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("n_report").build();

        public static Uri buildUriWithNumber(int id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    // "attachment", "attachment/<n_report_id>"
    public static final class Attachment extends Entry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("attachment").build();

        public static Uri buildUriWithNumber(int id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    // "advert", "advert/<id>", "advert/<placement>"
    public static final class AdvertEntry extends Entry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("advert").build();

        public static Uri buildUriWithNumber(int id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    // "lineup", "lineup/lineup/<day_id>", "lineup/program/<entry_id>"
    public static final class LineupEntry extends Entry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("lineup").build();

        public static Uri buildUriWithNumber(int id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriWithStringAndNumber(String kind, int id) {
            // For example, buildUriWithStringAndNumber("program", 5) gives "lineup/program/5".
            return ContentUris.withAppendedId(CONTENT_URI.buildUpon().appendPath(kind).build(), id);
        }
    }

    // "weather", "weather/<location_setting>[?date=<start>]", "weather/<location_setting>/<date>"
    public static final class WeatherEntry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("weather").build();

        public static Uri buildWeatherUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildWeatherLocationWithStartDate(String locationSetting, long startDate) {
            // The date goes as a query parameter, normalized to the start of its day, so the path
            // keeps only the location.
            return CONTENT_URI.buildUpon().appendPath(locationSetting)
                    .appendQueryParameter("date", Long.toString(normalizeDate(startDate))).build();
        }

        public static String getLocationSettingFromUri(Uri uri) {
            // Segment 1, after "weather".
            return uri.getPathSegments().get(1);
        }

        public static long getDateFromUri(Uri uri) {
            // Reads the third segment, as in "weather/<location_setting>/<date>".
            return Long.parseLong(uri.getPathSegments().get(2));
        }

        // 0 when the URI carries no start date
        public static long getStartDateFromUri(Uri uri) {
            String date = uri.getQueryParameter("date");
            // An absent or empty date parameter gives 0.
            return date != null && date.length() > 0 ? Long.parseLong(date) : 0;
        }
    }

    // "location"
    public static final class LocationEntry {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("location").build();

        public static Uri buildLocationUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
