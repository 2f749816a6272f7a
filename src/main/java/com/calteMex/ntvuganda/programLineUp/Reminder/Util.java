package com.calteMex.ntvuganda.programLineUp.Reminder;

import com.calteMex.ntvuganda.NTVAPP;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * String helpers of the reminders: joining parts and writing a time of day in the user's format.
 */
public class Util {

    public static String concat(Object... objects) {
        return com.calteMex.ntvuganda.util.Util.concat(objects);
    }

    /**
     * "20:05" when the time_format setting asks for 24 hours, else "8:05 PM" (0 and 12 read as 12).
     */
    public static String getActualTime(int hour, int minute) {
        if (NTVAPP.is24Hours()) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", hour12, minute, hour < 12 ? "AM" : "PM");
    }

    /**
     * "2016-1-31 20:05": the date in the date_format setting, then the time as getActualTime writes it.
     */
    public static String getActualDateTime(long dateTime) {
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(dateTime);
        return concat(new SimpleDateFormat(NTVAPP.getDateFormat(), Locale.getDefault()).format(when.getTime()), " ",
                getActualTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)));
    }
}
