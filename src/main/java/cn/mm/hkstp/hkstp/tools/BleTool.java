/*
 * Prompts the user, at most once per calendar day for each prompt, to switch on Bluetooth and then
 * GPS location so beacons can be detected. checkBluetooth is the entry point: it stops with a
 * toast when the device lacks Bluetooth Low Energy, otherwise it either offers a dialog that
 * enables the adapter or, when Bluetooth is already on, goes straight on to
 * checkLocationPermission. That method may offer a second dialog whose positive button calls
 * openGPS to open the system location settings. Both daily limits use one scheme: a timestamp
 * saved through SpUtils under "bluetooth" or "gps" and compared with the current day by isToday.
 */
package cn.mm.hkstp.hkstp.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.common.utils.SpUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import cn.mm.hkstp.R;
import cn.milatro.ibeacon.sdk.BeaconManager;

import java.util.Calendar;
import java.util.Date;

public class BleTool {

    /**
     * 请求打开蓝牙的requestCode
     */
    public static final int REQUEST_OPEN_BLUETOOTH = 1;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 2;
    /**
     * Activity used for the toasts, dialogs, preferences, permission check and the settings
     * launch; it is held for the lifetime of this object.
     */
    private Activity mActivity;

    public BleTool(Activity activity) {
        mActivity = activity;
    }

    /**
     * 检查蓝牙
     */
    public void checkBluetooth() {
        BeaconManager beaconManager = new BeaconManager(mActivity);
        if (!beaconManager.hasBluetooth()) {
            Toast.makeText(mActivity, "Device does not have Bluetooth Low Energy", Toast.LENGTH_LONG).show();
        } else {
            //判断蓝牙是否已打开
            if (!beaconManager.isBluetoothEnabled()) {
                // A stored value of 0 means this dialog has never been shown. For example, a
                // timestamp from yesterday at 23:59 fails isToday, so the dialog appears again
                // today and the stored time is replaced with now.
                long time = (long) SpUtils.get(mActivity, "bluetooth", 0L);
                boolean isFirstDay = false;
                if (time == 0 || !(isToday(new Date(time)))) {
                    // The timestamp is saved before the dialog is built, so declining or
                    // dismissing the dialog still suppresses the prompt until the next day.
                    isFirstDay = true;
                    //更新时间
                    SpUtils.put(mActivity, "bluetooth", new Date().getTime());
                }
                if (isFirstDay) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.dialog_bluetooth_permission_title);
                    builder.setMessage(R.string.dialog_bluetooth_permission_content);
                    builder.setPositiveButton(R.string.dialog_bluetooth_location_permission_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //直接打开蓝牙
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            // Turns the adapter on without a system prompt. The location check
                            // runs right after, without waiting for the adapter to finish turning
                            // on.
                            mBluetoothAdapter.enable();
                            dialog.dismiss();
                            checkLocationPermission();

                        }
                    });
                    builder.setNegativeButton(R.string.dialog_bluetooth_location_permission_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();
                }
            } else {
                checkLocationPermission();
            }
        }
    }


    /**
     * 检查GPS定位权限
     */
    public void checkLocationPermission() {

        //判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsOPen(mActivity)) {
            // Only reached on API 23 or higher, where checkSelfPermission exists. The GPS prompt
            // is offered only when coarse location is already granted and GPS is off.
            int coarseLocationPermission = mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {


                // Uses the same once-a-day limit as the Bluetooth prompt, under its own key so
                // that each prompt is counted separately.
                long time = (long) SpUtils.get(mActivity, "gps", 0L);
                boolean isFirstDay = false;
                if (time == 0 || !(isToday(new Date(time)))) {
                    isFirstDay = true;
                    //更新时间
                    SpUtils.put(mActivity, "gps", new Date().getTime());
                }
                if (isFirstDay) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.dialog_location_permission_title);
                    builder.setMessage(R.string.dialog_location_permission_content);
                    builder.setPositiveButton(R.string.dialog_bluetooth_location_permission_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //打开
                            openGPS(mActivity);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_bluetooth_location_permission_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * 打开GPS
     */
    public void openGPS(Context context) {
        //判断gps是否被打开
        LocationManager locationManager = ((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE));
        // The settings screen is opened only when the GPS provider is off.
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (!gps) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Launched with request code 0, so any result reaches the activity's onActivityResult
            // with that code.
            mActivity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 判断GPS是否开启
     * @return true 表示开启
     */
    public static final boolean isGpsOPen(final Context context) {
        // Reports only the GPS satellite provider; network-based location is not considered.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * Compares year, month and day of month in the default time zone and ignores the time of day.
     * For example, 08:00 and 23:30 on the same date both count as today.
     */
    private boolean isToday(Date date) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        int dy = dateCal.get(Calendar.YEAR);
        int dm = dateCal.get(Calendar.MONTH) + 1;
        int dd = dateCal.get(Calendar.DATE);
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        int ty = todayCal.get(Calendar.YEAR);
        int tm = todayCal.get(Calendar.MONTH) + 1;
        int td = todayCal.get(Calendar.DATE);
        return ty == dy && tm == dm && td == dd;
    }
}
