/*
 * Maps between MIME types and file extensions through the platform MimeTypeMap, lower-casing the
 * input first so that "IMAGE/PNG" and "image/png" match.
 */
package android.common;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtils {

    /**
     * Null when the mime type is unknown.
     */
    public static String guessExtensionFromMimeType(String mimeType) {
        // Null or empty input returns null without a lookup.
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
    }

    /**
     * Null when the extension is unknown.
     */
    public static String guessMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // The extension is given without a dot, e.g. "png" gives "image/png".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
}
