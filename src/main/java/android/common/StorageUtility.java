/*
 * Joins two path pieces, dropping or adding a slash where they meet.
 */
package android.common;

public class StorageUtility {

    /**
     * Joins a folder and a name with exactly one "/".
     */
    public static String combinePath(String folder, String name) {
        // An empty or null side returns the other side unchanged, even when that side is null.
        if (folder == null || folder.isEmpty()) {
            return name;
        }
        if (name == null || name.isEmpty()) {
            return folder;
        }
        boolean slashEnd = folder.endsWith("/");
        boolean slashStart = name.startsWith("/");
        // For example, "a/" + "/b" gives "a/b", "a/" + "b" gives "a/b", and "a" + "b" gives "a/b".
        if (slashEnd && slashStart) {
            return folder + name.substring(1);
        }
        if (slashEnd || slashStart) {
            return folder + name;
        }
        return folder + "/" + name;
    }
}
