/*
 * Emptiness checks for any object that treat null, zero-length text and empty collections alike.
 */
package android.common.xutlis;

import java.util.Collection;

public class ObjectUtils {

    /**
     * True for null, an empty CharSequence and an empty Collection.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        // Arrays, maps and every other type count as non-empty, even when they hold nothing.
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
