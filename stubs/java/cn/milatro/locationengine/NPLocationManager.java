package cn.milatro.locationengine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.ibeacon.sdk.Region;
import cn.milatro.mapsdk.datamanager.NPMapFileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's BLE location engine. It reads the building's beacon file (uuid, major,
 * minor, floor, x, y) and computes a fix from the beacons sighted in the last few seconds: the
 * floor of the strongest beacon, and there the centroid of the sighted beacons weighted by the
 * inverse square of the distance their signal strength implies. The heading comes from the
 * device's rotation-vector sensor. The radio that sights beacons is the device's; here sightings
 * come in through {@link #onBeaconSighted}, which a run calls for each beacon it sees.
 */
public class NPLocationManager {

    public interface NPLocationManagerListener {
        void didUpdateLocation(NPLocationManager manager, NPLocalPoint point);

        void didFailUpdateLocation(NPLocationManager manager);

        void didUpdateDeviceHeading(NPLocationManager manager, double angle);
    }

    private static final List<NPLocationManager> RUNNING = new CopyOnWriteArrayList<>();
    /** Sightings older than this are not used. */
    private static final long WINDOW_MILLIS = 3000;
    /** Signal strength at 1 m; each 10 dB less is about 10^(1/2) times farther. */
    private static final int RSSI_AT_ONE_METRE = -59;

    private final SensorManager sensorManager;
    private final Map<String, double[]> beacons = new HashMap<>();
    private final Map<String, long[]> sightings = new HashMap<>();
    private volatile NPLocationManagerListener listener;
    private volatile Region region;
    private volatile int rssiThreshold = -100;
    private long intervalMillis;
    private long lastReport = Long.MIN_VALUE / 2;
    private volatile NPLocalPoint lastLocation;

    private final SensorEventListener headingListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] rotation = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            NPLocationManagerListener l = listener;
            if (l != null) {
                l.didUpdateDeviceHeading(NPLocationManager.this, (Math.toDegrees(orientation[0]) + 360) % 360);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public NPLocationManager(Context context, String beaconFilePath) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (String[] r : NPMapFileManager.readTable(new File(beaconFilePath))) {
            beacons.put(key(r[0], Integer.parseInt(r[1].trim()), Integer.parseInt(r[2].trim())),
                    new double[]{Integer.parseInt(r[3].trim()), Double.parseDouble(r[4]), Double.parseDouble(r[5])});
        }
    }

    public void setListener(NPLocationManagerListener listener) {
        this.listener = listener;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    /**
     * Starts locating; fixes are reported at most once per interval (0 = every sighting).
     */
    public void start(long intervalMillis) {
        synchronized (this) {
            this.intervalMillis = intervalMillis;
        }
        if (!RUNNING.contains(this)) {
            RUNNING.add(this);
            Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                sensorManager.registerListener(headingListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        NPLocationManagerListener l = listener;
        if (beacons.isEmpty() && l != null) {
            l.didFailUpdateLocation(this);
        }
    }

    public void stop() {
        RUNNING.remove(this);
        if (sensorManager != null) {
            sensorManager.unregisterListener(headingListener);
        }
    }

    public NPLocalPoint getLastLocation() {
        return lastLocation;
    }

    /**
     * The radio's report: the beacon with these ids was heard at this signal strength (dBm).
     * Every running engine whose region holds the beacon takes it.
     */
    public static void onBeaconSighted(String uuid, int major, int minor, int rssi) {
        for (NPLocationManager engine : RUNNING) {
            engine.sighted(uuid, major, minor, rssi);
        }
    }

    private void sighted(String uuid, int major, int minor, int rssi) {
        Region r = region;
        String key = key(uuid, major, minor);
        if ((r != null && !r.matches(uuid, major, minor)) || rssi < rssiThreshold || !beacons.containsKey(key)) {
            return;
        }
        NPLocalPoint fix;
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            sightings.put(key, new long[]{rssi, now});
            fix = computeFix(now);
            lastLocation = fix;
            if (now - lastReport < intervalMillis) {
                return;
            }
            lastReport = now;
        }
        NPLocationManagerListener l = listener;
        if (l != null) {
            l.didUpdateLocation(this, fix);
        }
    }

    private NPLocalPoint computeFix(long now) {
        String strongest = null;
        for (Iterator<Map.Entry<String, long[]>> it = sightings.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, long[]> e = it.next();
            if (now - e.getValue()[1] > WINDOW_MILLIS) {
                it.remove();
            } else if (strongest == null || e.getValue()[0] > sightings.get(strongest)[0]) {
                strongest = e.getKey();
            }
        }
        int floor = (int) beacons.get(strongest)[0];
        double x = 0;
        double y = 0;
        double total = 0;
        for (Map.Entry<String, long[]> e : sightings.entrySet()) {
            double[] b = beacons.get(e.getKey());
            if ((int) b[0] == floor) {
                double weight = Math.pow(10, (e.getValue()[0] - RSSI_AT_ONE_METRE) / 10.0);
                x += b[1] * weight;
                y += b[2] * weight;
                total += weight;
            }
        }
        return new NPLocalPoint(x / total, y / total, floor);
    }

    private static String key(String uuid, int major, int minor) {
        return uuid.trim().toUpperCase() + "/" + major + "/" + minor;
    }
}
