/*
 * Declares how an observer such as AccelerometerManager receives typed readings.
 */
package app.animation;

import android.hardware.SensorEvent;

public abstract interface SensorEventSource
{
    public abstract void onSensorUpdate(int type, SensorEvent event);
}
