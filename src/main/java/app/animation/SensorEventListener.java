/*
 * Declares a callback that receives a sensor reading with its type.
 */
package app.animation;

import android.hardware.SensorEvent;

public abstract interface SensorEventListener
{
    public abstract void onSensorReading(int type, SensorEvent event);
}
