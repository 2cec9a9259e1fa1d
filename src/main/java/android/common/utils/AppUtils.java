/*
 * Answers questions about the device's running tasks, processes and services through the
 * ActivityManager, tests strings for emptiness, and hides or toggles the soft keyboard. Three
 * helpers share one ActivityManager held in a static field. Whichever of them runs first fetches
 * it from the application context. isStillActive chains the others: it takes the first foreground
 * process that hosts no running service, then the top activity of the task whose base activity's
 * package equals that process name, and compares both with the caller's.
 */
package android.common.utils;

import android.app.ActivityManager;
import android.common.log.Logger;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class AppUtils {
    /**
     * Null until getForegroundApp, getActivityForApp or isRunningService first runs; after that
     * all three reuse it.
     */
    private static ActivityManager mActivityManager;

    /**
     * Scans up to 100 running tasks and stops at the first whose top and base activities both
     * belong to this app's package. It returns false when none match, including for an empty list.
     */
    public static boolean getAppIsRunning(Context context) {
        boolean result = false;
        String packName = context.getApplicationContext().getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo rti : list) {
            if (rti.topActivity.getPackageName().equals(packName) &&
                    rti.baseActivity.getPackageName().equals(packName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Takes foreground-importance processes in list order and skips any whose name also hosts a
     * running service. For example, if the first foreground process runs a service, the next
     * foreground process is returned instead. Returns null when none qualifies.
     */
    private ActivityManager.RunningAppProcessInfo getForegroundApp(Context context) {
        ActivityManager.RunningAppProcessInfo result = null;
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appList) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (isRunningService(context, appProcess.processName)) {
                    continue;
                }
                result = appProcess;
                break;
            }
        }
        return result;
    }

    /**
     * Matches the process name against each task's base-activity package, so the process name is
     * treated as a package name. Scans up to 1000 tasks and returns the top activity of the first
     * match. Returns null for a null target or when nothing matches.
     */
    private ComponentName getActivityForApp(Context context, ActivityManager.RunningAppProcessInfo target) {
        ComponentName result = null;
        if (target == null) {
            return null;
        }
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.baseActivity.getPackageName().equals(target.processName)) {
                result = taskInfo.topActivity;
                break;
            }
        }
        return result;
    }

    /**
     * True only when the foreground process has the same name as the given process and either
     * callerActivity is null or the foreground task's top activity equals it by compareTo.
     * Otherwise it logs both sides and returns false. The log tag is the caller's package, or this
     * context's package when there is no caller.
     */
    private boolean isStillActive(Context context, ActivityManager.RunningAppProcessInfo process, ComponentName callerActivity) {
        boolean result = false;
        if (process == null) {
            return false;
        }
        ActivityManager.RunningAppProcessInfo fg = getForegroundApp(context);
        ComponentName activity = getActivityForApp(context, fg);
        if ((fg != null) && (fg.processName.equals(process.processName))) {
            if ((callerActivity == null) ||
                    (activity != null && activity.compareTo(callerActivity) == 0)) {
                result = true;
            }
        }
        if (!result) {
            Logger.info((callerActivity == null) ? context.getPackageName() : callerActivity.getPackageName(),
                    "isStillActive returns false"
                    + " - CallerProcess: " + process.processName
                    + " CurrentProcess: " + ((fg == null) ? "null" : fg.processName)
                    + " CallerActivity:" + ((callerActivity == null) ? "null" : callerActivity.toString())
                    + " CurrentActivity: " + ((activity == null) ? "null" : activity.toString())
            );
        }
        return result;
    }

    /**
     * True when any of up to 1000 running services runs in a process with exactly this name. A
     * null or empty name returns false without querying.
     */
    public static boolean isRunningService(Context context, String processName) {
        boolean result = false;
        if (!TextUtils.isEmpty(processName)) {
            if (mActivityManager == null) {
                mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            }
            List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                if (serviceInfo.process.equals(processName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the application label of the package on top of the most recent task and compares it
     * case-insensitively with targetName. An unknown package yields the label "(unknown)". get(0)
     * needs the task list to hold at least one entry.
     */
    public static boolean isActivityForeground(Context context, String targetName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager pm = context.getPackageManager();
        String packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        final String appName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
        return appName.equalsIgnoreCase(targetName);
    }


    /**
     * Treats null, "" and the literal text "null" as empty. For example, "null" gives true, but
     * "NULL" gives false because equals is case-sensitive.
     */
    public static final boolean isEmptyString(String str) {
        return TextUtils.isEmpty(str) || str.equals("null");
    }

    /**
     * 关闭软键盘
     */
    public static void hideSoftKeyboard(final EditText v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the view's window, so the view must be attached for
        // the keyboard to be hidden.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*
    切换软键盘的显示状态
    */
    public static void showSoftKeyboard(EditText v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling flips the current state, so a call while the keyboard is visible closes it. The
        // view serves only to reach the InputMethodManager.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Exact negation of isEmptyString, so null, "" and "null" give false.
     */
    public static final boolean isNotEmptyString(String str) {
        return (!TextUtils.isEmpty(str) && !str.equals("null"));
    }

}
