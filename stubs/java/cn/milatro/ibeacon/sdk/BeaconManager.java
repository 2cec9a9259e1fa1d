package cn.milatro.ibeacon.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Stand-in for the beacon SDK's manager, for the Bluetooth checks: it reports the state of the
 * device's real Bluetooth adapter.
 */
public class BeaconManager {

    public BeaconManager(Context context) {
    }

    public boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
