package android.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared loading dialog, built in code, on the activity given to show. A new show replaces
 * the dialog still showing.
 */
public class LoadViewUtils {
    private static ProgressDialog sDialog;

    public static void show(Context context, int msgResId) {
        show(context, context.getString(msgResId));
    }

    public static void show(Context context, String msg) {
        dismiss();
        sDialog = new ProgressDialog(context);
        sDialog.setOwnerActivity((Activity) context);
        sDialog.setMessage(msg);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    /**
     * Safe when nothing shows, and when the owning activity is gone (its windows went with it).
     */
    public static void dismiss() {
        if (sDialog != null && sDialog.isShowing() && !sDialog.getOwnerActivity().isDestroyed()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
