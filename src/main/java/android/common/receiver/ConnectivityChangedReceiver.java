/*
 * Broadcast receiver that turns system connectivity changes into onConnect or onDisconnect calls
 * on one optional listener. The owner calls registerReceiver to start listening on the context
 * given to the constructor, and unregisterReceiver to stop. Events arrive only between those two
 * calls.
 */
package android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

    private OnConnectivityChangedListener onConnectivityChangedListener;

    private Context mContext;

    public ConnectivityChangedReceiver(Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and the filter registered below admits only this one.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // Connected means an active network exists and reports itself available; having no
            // active network at all counts as disconnected.
            if (netInfo != null && netInfo.isAvailable()) {

                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                }

                // Called the same way for every available network type.
                if (onConnectivityChangedListener != null) {
                    onConnectivityChangedListener.onConnect();
                }

            } else {
                if (onConnectivityChangedListener != null) {
                    onConnectivityChangedListener.onDisconnect();
                }
            }

        }
    }

    public void setOnConnectivityChangedListener(OnConnectivityChangedListener onConnectivityChangedListener) {
        this.onConnectivityChangedListener = onConnectivityChangedListener;
    }

    public void registerReceiver() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Each call registers again with the system; pair it with one unregisterReceiver on
            // the same context.
            mContext.registerReceiver(this, filter);
        }
    }

    public void unregisterReceiver() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
        }
    }

    /**
     * Callbacks run from onReceive, which for a registration without a handler happens on the main
     * thread.
     */
    public static interface OnConnectivityChangedListener {
        void onConnect();

        void onDisconnect();
    }
}
