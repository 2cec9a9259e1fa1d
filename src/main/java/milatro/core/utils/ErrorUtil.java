/*
 * Turns a throwable into the text blocks of a crash report: root cause, class name, full stack
 * trace and device build details. getErrorReport joins the four blocks, each under a starred
 * heading.
 */
package milatro.core.utils;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texts for the crash report: exception type, root cause, stack trace and device.
 */
public class ErrorUtil {

    public static String getExceptionType(Throwable e) {
        return e.getClass().getName();
    }

    /**
     * The innermost cause, with the line it was thrown at when known.
     */
    public static String getCause(Throwable e) {
        Throwable root = e;
        // Walks the cause chain to its end; the comparison with root stops a throwable that names
        // itself as its own cause from looping here forever.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StackTraceElement[] trace = root.getStackTrace();
        // A throwable can have an empty stack trace, so the location line is added only when a top
        // frame exists. For example, an exception thrown in a read method gives its toString plus
        // one indented at line.
        if (trace.length == 0) {
            return root.toString();
        }
        return root.toString() + "\n    at " + trace[0];
    }

    public static String getStrackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        // printStackTrace also prints the Caused by sections for the whole chain, so this block
        // holds more than getCause.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getDeviceInfo() {
        return "Brand: " + Build.BRAND + "\n"
                + "Device: " + Build.DEVICE + "\n"
                + "Model: " + Build.MODEL + "\n"
                + "Id: " + Build.ID + "\n"
                + "Product: " + Build.PRODUCT + "\n"
                + "SDK: " + Build.VERSION.SDK_INT + "\n"
                + "Release: " + Build.VERSION.RELEASE + "\n"
                + "Incremental: " + Build.VERSION.INCREMENTAL + "\n";
    }

    public static String getErrorReport(Throwable e) {
        return "************ CAUSE OF ERROR ************\n" + getCause(e) + "\n\n"
                + "************ EXCEPTION TYPE ************\n" + getExceptionType(e) + "\n\n"
                + "************ STACK TRACE ************\n" + getStrackTrace(e) + "\n"
                + "************ DEVICE INFORMATION ***********\n" + getDeviceInfo();
    }
}
