package com.calteMex.ntvuganda.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the news feed. A story's "created" is the feed server's time (GMT+3) in RFC 822 form
 * without a zone, for example "Tue, 14 Mar 2017 10:00:00".
 */
public class Dates {

    /**
     * How a list shows a date four weeks old or more, for example "14 Mar 2017".
     */
    public static final DateFormat postDateMainListItemFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);

    /**
     * Parses an RFC 822 date that ends in an hour offset, as the feed's value plus "+3" gives it.
     */
    public static Date parseRfc822(String date) throws ParseException {
        // The pattern's X needs two hour digits, so "+3" is read as "+03".
        return format("EEE, dd MMM yyyy HH:mm:ssX").parse(date.replaceFirst("([+-])(\\d)$", "$10$2"));
    }

    /**
     * Parses an RFC 822 date without a zone as the feed server's time, GMT+3.
     */
    public static Date parseRfc822WithoutZone(String date) throws ParseException {
        return format("EEE, dd MMM yyyy HH:mm:ss").parse(date);
    }

    // A new format per call, as parsing runs on the service's threads.
    private static DateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return format;
    }
}
