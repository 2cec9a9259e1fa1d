/*
 * Formats dates as text in the fixed "yyyy-MM-dd HH:mm:ss" pattern, or a given one, and parses
 * that fixed pattern back, using the US locale and the default time zone.
 */
package android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtility {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The text sent to the server, e.g. "2026-12-17 09:30:00" (local time).
     */
    public static String getDateTimeString(Date date) {
        return getDateTimeString(date, DATE_TIME_PATTERN);
    }

    public static String getDateTimeString(Date date, String pattern) {
        // Locale.US keeps the digits and month names the same whatever the device language, and
        // building a formatter on each call means no formatter instance is shared between calls.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Returns null for empty or unreadable text.
     */
    public static Date covertStringToDate(String text) {
        try {
            // An empty string fails to parse and lands in the catch below.
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
