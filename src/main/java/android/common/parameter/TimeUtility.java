package android.common.parameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtility {

    /**
     * "yyyy-MM-dd HH:mm:ss": sorts as text in time order.
     */
    public static String normalDateTimeString2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
