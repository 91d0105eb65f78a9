package app.animation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solvavo.android.KonyMain;

import java.util.HashMap;

/**
 * One listener on the device's SensorManager that hands each reading to the source registered for
 * that sensor type (android.hardware.Sensor.TYPE_*, e.g. 1 accelerometer).
 */
public final class SensorHub implements SensorEventListener {

    private static SensorHub instance;

    /**
     * One source per sensor type; registering again replaces the earlier source. Guarded by this.
     */
    private final HashMap<Integer, SensorEventSource> observers = new HashMap<Integer, SensorEventSource>();

    private SensorHub() {
    }

    public static synchronized SensorHub getInstance() {
        if (instance == null) {
            instance = new SensorHub();
        }
        return instance;
    }

    public synchronized void registerObserver(int sensorType, SensorEventSource source) {
        observers.put(sensorType, source);
    }

    /** Starts delivering readings of this type; throws when the device has no such sensor. */
    public void startSensor(int sensorType) throws Exception {
        SensorManager manager = manager();
        // No SensorManager counts as no sensor.
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(sensorType);
        if (sensor == null) {
            throw new Exception("no sensor of type " + sensorType + " on this device");
        }
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopSensor(int sensorType) {
        SensorManager manager = manager();
        // The source stays registered, so a later startSensor delivers to it again.
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(sensorType);
        if (sensor != null) {
            manager.unregisterListener(this, sensor);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        SensorEventSource source;
        // Locked only for the lookup, so onSensorUpdate runs without holding the lock.
        synchronized (this) {
            source = observers.get(type);
        }
        // Readings of a type with no source are dropped.
        if (source != null) {
            source.onSensorUpdate(type, event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static SensorManager manager() {
        return (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }
}
