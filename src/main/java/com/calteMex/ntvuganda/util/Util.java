package com.calteMex.ntvuganda.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.model.Advert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the lists, the detail pages and the database: YouTube ids, story ages,
 * connectivity, advert placing, sampled bitmaps and the preferred weather location.
 */
public class Util {

    /**
     * An advert goes after every this many items of a list.
     */
    private static final int ADVERT_SPACING = 3;

    private static final String PREF_LOCATION = "location";
    private static final String DEFAULT_LOCATION = "Kampala";

    /**
     * The 11-character video id in youtube.com/watch?v=ID (the v parameter anywhere in the
     * query), youtu.be/ID, youtube.com/embed/ID and youtube.com/v/ID.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:[^#]*&)?v=|embed/|v/)|youtu\\.be/)([\\w-]{11})(?![\\w-])");

    /**
     * Returns the YouTube video id of the url, or null when the url is null or names none.
     */
    public static String extractYTId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Writes a story's age in the lists and pages: minutes, hours, "Yesterday", days and weeks,
     * then the date itself from four weeks on. A date of zero clears the view, so a recycled row
     * keeps no other story's age; a date in the future clears it too and asks once for the clock
     * to be corrected, setting AlreadyShown.
     */
    public static void setTime(long date, TextView mDate, Context mContext) {
        if (date != 0) {
            String time = "";
            long diff = System.currentTimeMillis() - date;

            // Integer division already truncates, so floor changes nothing. For example, a diff of
            // 90,000 ms gives 1 minute, "1 min ago", and anything under 60,000 ms gives "just
            // now".
            if ((diff < DateUtils.HOUR_IN_MILLIS) && diff > 0) {
                int minutes = (int) Math.floor(diff / 1000 / 60);
                time = "" + (minutes == 0 ? "just now" : (minutes == 1 ? minutes + " min ago" : (minutes) + " mins ago"));
            } else if ((diff < DateUtils.DAY_IN_MILLIS) && diff > 0) {
                // For example, a diff of 9,000,000 ms (2.5 h) gives 2, "2 hrs ago".
                int hours = (int) Math.floor(diff / 1000 / 60 / 60);
                time = "" + (hours == 1 ? hours + " hr ago" : (hours) + " hrs ago");
            } else if (diff > 0) {

                // Bands are half-open. From 24 to 48 hours the label is "Yesterday", from 48 to 72
                // hours "3 days ago", and so on. From four weeks on, the date itself is formatted.
                time = "" + ((diff < DateUtils.DAY_IN_MILLIS * 2) ? "Yesterday" :
                        (diff < DateUtils.DAY_IN_MILLIS * 3) ? "3 days ago" :
                                (diff < DateUtils.DAY_IN_MILLIS * 4) ? "4 days ago" :
                                        (diff < DateUtils.DAY_IN_MILLIS * 5) ? "5days ago" :
                                                (diff < DateUtils.DAY_IN_MILLIS * 6) ? "6 days ago" :
                                                        (diff < DateUtils.WEEK_IN_MILLIS) ? "1 week ago" :
                                                                (diff < DateUtils.WEEK_IN_MILLIS * 2) ? "2 weeks ago" :
                                                                        (diff < DateUtils.WEEK_IN_MILLIS * 3) ? "3 weeks ago" :
                                                                                (diff < DateUtils.WEEK_IN_MILLIS * 4) ? "A month ago" :
                                    Dates.postDateMainListItemFormat.format(date));
            } else if (diff < 0) {
                // A publication time in the future is treated as a wrong device clock, and this
                // dialog appears once: showing it sets the AlreadyShown preference.
                SharedPreferences sp = mContext.getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
                if (!sp.getBoolean("AlreadyShown", false)) {
                    new MaterialDialog.Builder(mContext)
                            .title("Check Your Date & Time")
                            .content("Please Correct the Date and Timezone from" +
                                    " System settings. Click OK to proceed")
                            .positiveText("Accept")
                            .negativeText("Decline")
                            .show();
                    sp.edit().putBoolean("AlreadyShown", true).apply();

                }
            }
            // A diff of exactly zero, or a future time, matches no band and clears the label.
            mDate.setText(time);
        } else {
            mDate.setText("");
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Places the adverts, in their order, after every ADVERT_SPACING items of the list; those left
     * when the list runs out go at its end, so each advert is shown.
     */
    public static void insertAdverts(List<Advert> adverts, ArrayList<Object> items) {
        int position = ADVERT_SPACING;
        for (Advert advert : adverts) {
            if (position < items.size()) {
                items.add(position, advert);
                position += ADVERT_SPACING + 1;
            } else {
                items.add(advert);
            }
        }
    }

    /**
     * Whether the lists are laid out for a tablet, as the two-pane setting says.
     */
    public static boolean isTwoPane(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.PREFS_KEY_TWOPANE, false);
    }

    /**
     * Decodes the image file at path, scaled down by a power of two to no less than w by h.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the drawable resId, scaled down by a power of two to no less than w by h.
     */
    public static Bitmap getSampledBitmapFromResource(Resources res, int resId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // The largest power of two that keeps both sides of the decoded image at least w by h.
    private static int sampleSize(BitmapFactory.Options options, int w, int h) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Joins the string forms of the parts, so concat(2017, "-", 3) gives "2017-3".
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The location the weather is kept for: the "location" setting, Kampala by default.
     */
    public static String getPreferredLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LOCATION, DEFAULT_LOCATION);
    }
}
