package android.common.parameter;

import android.common.DateTimeUtility;

import java.util.Date;

public class TimeUtility {

    /**
     * "yyyy-MM-dd HH:mm:ss": sorts as text in time order.
     */
    public static String normalDateTimeString2(Date date) {
        return DateTimeUtility.getDateTimeString(date);
    }
}
