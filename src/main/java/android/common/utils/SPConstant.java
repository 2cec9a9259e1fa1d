/*
 * Holds string keys for stored values such as the user code, history caches, first name, themes
 * and language setting. Six of the nine keys are not final, so they can be reassigned at runtime.
 */
package android.common.utils;

public class SPConstant {

    public static String USER_CODE = "userCode";

    public static String USER_INFO = "userInfo";

    public static String SP_KEY_INDOOR_HISTORY = "indoorHistoryCache";

    public static String SP_KEY_OUTDOOR_HISTORY = "outdoorHistoryCache";

    public static String SP_KEY_NAVIGATION_SEARCH_HISTORY = "navigationSearchHistory";

    /**
     * Key under which ApplicationLoader stores the first name of the last booking.
     */
    public static final String FIRST_NAME = "first_name";

    public static final String SETTING_T1_THEME = "t1_theme";

    public static final String SETTING_T2_THEME = "t2_theme";

    public static String SETTING_LANGUAGE_SCHEMES = "language_schemes";

}
