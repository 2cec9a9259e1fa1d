package android.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtility {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String[] PARSE_PATTERNS = {DATE_TIME_PATTERN, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * The text sent to the server, e.g. "2026-12-17 09:30:00" (local time).
     */
    public static String getDateTimeString(Date date) {
        return getDateTimeString(date, DATE_TIME_PATTERN);
    }

    public static String getDateTimeString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Returns null for empty or unreadable text.
     */
    public static Date covertStringToDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String pattern : PARSE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
