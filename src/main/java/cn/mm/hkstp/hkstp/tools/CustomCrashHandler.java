/*
 * Process-wide singleton installed through setCustomCrashHanler, which must run before any crash
 * because saveCrashInfo needs the stored Context. On an uncaught exception it writes one log file,
 * then passes the exception to the handler that was the default before, or kills the process
 * itself when there was none. Calling the setter again only refreshes the Context; the this-check
 * stops the handler from recording itself as the previous one, which would make uncaughtException
 * call itself endlessly.
 */
package cn.mm.hkstp.hkstp.tools;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions: writes the crash with the device details to
 * files/crash/crash-<time>.log, then hands it on to the handler that was installed before.
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomCrashHandler";
    private static final CustomCrashHandler INSTANCE = new CustomCrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CustomCrashHandler() {
    }

    public static CustomCrashHandler getInstance() {
        return INSTANCE;
    }

    public void setCustomCrashHanler(Context context) {
        mContext = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is written first so it exists before the previous handler gets control.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, nothing else would end the process, so it kills itself;
            // System.exit(10) follows for the case where killProcess returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // The format is fixed to Locale.US so the digits in the file name stay ASCII whatever the
        // device language.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File dir = new File(mContext.getFilesDir(), "crash");
        // The result of mkdirs is ignored; if the directory cannot be made, FileWriter throws and
        // the catch below logs it.
        dir.mkdirs();
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("time=" + time);
            writer.println("thread=" + thread.getName());
            writer.println("model=" + Build.MANUFACTURER + " " + Build.MODEL);
            writer.println("sdk=" + Build.VERSION.SDK_INT);
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "crash not saved", e);
        } finally {
            // close flushes the buffered text to the file; PrintWriter does not throw on write
            // errors, so a partly written file goes unreported.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
