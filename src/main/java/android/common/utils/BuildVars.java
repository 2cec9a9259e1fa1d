/*
 * Holds one mutable static debug flag, true by default.
 */
package android.common.utils;

public class BuildVars {
    public static boolean DEBUG_VERSION = true;
}
