/*
 * Declares what the accelerometer listeners implement: readings and error messages.
 */
package app.animation;

import android.hardware.SensorEvent;

public interface SensorListener {

	void onSensorEvent(int sensorEventType, SensorEvent event);

	void onSensorError(String msg);
}
