package android.common;

public class UrlUtility {

    /**
     * Joins a base url and a relative part with exactly one "/", e.g. ".../booking" + "addBooking"
     * gives ".../booking/addBooking".
     */
    public static String combine(String baseUrl, String relativeUrl) {
        return StorageUtility.combinePath(baseUrl, relativeUrl);
    }

    /**
     * Replaces {0}, {1}... with String.valueOf of the matching argument. Unlike MessageFormat,
     * numbers are not grouped and quotes are kept.
     */
    public static String format(String template, Object... args) {
        StringBuilder sb = new StringBuilder(template.length() + 16);
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c == '{') {
                int close = template.indexOf('}', i + 1);
                if (close > i + 1) {
                    String number = template.substring(i + 1, close);
                    if (number.matches("\\d+")) {
                        int index = Integer.parseInt(number);
                        if (args != null && index < args.length) {
                            sb.append(String.valueOf(args[index]));
                            i = close + 1;
                            continue;
                        }
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
