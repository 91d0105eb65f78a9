/*
 * Fans accelerometer readings from the sensor hub out to listeners and posts their results to the
 * UI handler as messages with what 1 and a script callback in obj. One manager exists at a time.
 * It registers for sensor type 1 when created, starts the sensor when its first listener joins,
 * and stops the sensor and drops the singleton when the last one leaves. A one-shot listener
 * reports one reading, a continuous listener reports readings throttled by a frequency, and a
 * monitor listener watches for shakes. The inner listeners read and write this manager's settings
 * and shake state through their outer reference.
 */
package app.animation;

import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public final class AccelerometerManager implements SensorEventSource {
	private OneShotObserver oneShotObserver = null;
	private EventObserver continuousObserver = null;
	private MonitorObserver monitorObserver = null;
	private static AccelerometerManager instance = null;
	private ArrayList<SensorListener> listeners;
	private boolean onChangeOnly = false;
	/**
	 * Minimum gap in milliseconds between two readings sent by the continuous listener; the
	 * "frequency" option sets it.
	 */
	private int frequencyMs = 200;
	private float threshold = 10.0f;
	private String sensorType = "shake";
	private final int shakeWindowMs = 300;
	/**
	 * Monitor callbacks keyed by event name, merged in by startMonitor and removed by stopMonitor;
	 * the monitor acts only on the key that matches sensorType, ignoring case.
	 */
	HashMap<String, Object> options = null;
	private float currentX = 0.0f;
	private float currentY = 0.0f;
	private float currentZ = 0.0f;
	/**
	 * The last kept shake sample. Starting at -1 each, the first comparison subtracts -3 from the
	 * current sum, while resetShakeState sets them to 0.
	 */
	private float lastX = -1.0f;
	private float lastY = -1.0f;
	private float lastZ = -1.0f;	
	/**
	 * Arrival time of the latest reading and of the latest forwarded one; only EventObserver
	 * writes them, for throttling.
	 */
	long lastEventTime = 0;
	long lastSentTime = 0;
	private long unusedTimeA = 0;
	private long unusedTimeB = 0;
	/**
	 * When the open burst began, when its last jump came, and how many jumps it holds. A start
	 * time of 0 means no burst is open.
	 */
	private long shakeStartTime = 0;
	private long lastShakeTime;
	private int shakeCount = 0;

	/**
	 * Private, so instances come only from getInstance; each new instance registers itself with
	 * the hub as the observer for sensor type 1.
	 */
	private AccelerometerManager() {
		listeners = new ArrayList<SensorListener>();

		SensorHub.getInstance().registerObserver(1, this);
	}

	/**
	 * Creates and registers a fresh manager with default settings whenever an emptied listener
	 * list has cleared the previous one.
	 */
	public static AccelerometerManager getInstance() {
		if (AccelerometerManager.instance == null) {
			AccelerometerManager.instance = new AccelerometerManager();
		}
		return instance;
	}

	/**
	 * Only the change from zero to one listener starts the sensor. A start failure is rethrown as
	 * a LuaError with code 100 that carries the cause's message, and the listener stays in the
	 * list.
	 */
	private void addListener(final SensorListener listener) {
		listeners.add(listener);
		if (listeners.size() == 1) {
			try {
				SensorHub.getInstance().startSensor(1);
			} catch (final Exception e) {
				throw new LuaError(100, "Error",
						new StringBuilder("Error in starting ").append("Accelerometer").append(".").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * If the list is empty afterwards, the sensor stops and the singleton is cleared. That also
	 * happens for a listener that was not in the list, as long as none remain.
	 */
	public final void removeListener(final SensorListener listener) {

		listeners.remove(listener);
		if (listeners.size() <= 0) {
			SensorHub.getInstance().stopSensor(1);
			AccelerometerManager.instance = null;
		}
	}

	@Override
	public final void onSensorUpdate(final int type, final SensorEvent event) {
		// Only sensor type 1 is handled; any other type is ignored.
		switch (type) {
		case 1:
			try {
				// The loop runs over a copy, so a listener that removes itself during the loop (the
				// one-shot does this) does not disturb delivery to the others.
				final ArrayList<SensorListener> snapshot = new ArrayList<SensorListener>(listeners);
				for (int i = 0, length = snapshot.size(); i < length; i++) {
					snapshot.get(i).onSensorEvent(1, event);
				}
				// Normal delivery leaves the switch here; the break after the catch runs only
				// after an error.
				break;
			} catch (final Exception e) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(0,
								"KonyAccelerometerObserver",
								new StringBuilder("Disabling onAccelerometerSensorEvent() "
										+ "because of an error:").append(e.getMessage()).toString());
				// When delivery throws, the error goes to every listener in the live list,
				// including those that already got this reading.
				final String msg = e.getMessage();
				KonyApplication
						.getKonyLoggerInstance()
						.log(0,
								"KonyAccelerometerObserver",
								new StringBuilder("Disabling onAccelerometerSensorEvent() "
										+ "because of an error:").append(msg).toString());
				for (int i = 0, length = listeners.size(); i < length; i++) {
					listeners.get(i).onSensorError(msg);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call replaces the field. A one-shot that has not fired yet stays in the list and still
	 * fires.
	 */
	public final void startOneShot(final Object fstcn, final Object errcn) {
		oneShotObserver = new OneShotObserver(fstcn, errcn);
		addListener(oneShotObserver);
	}

	public final void startMonitor(final Object options) {
		// Anything but a LuaTable fails the cast. Null or an empty hash part leaves the existing
		// options as they are.
		final LuaTable opt = (LuaTable) options;
		if ((opt != null) && (opt.map != null) && (opt.map.size() > 0)) {
			if (this.options == null) {
				this.options = new HashMap<String, Object>();
			}
			for (final Object key : opt.map.keySet()) {
				// Each key is cast to String, so a non-string key throws, and a repeated key
				// overwrites the earlier callback.
				this.options.put((String) key, opt.map.get(key));
			}
		}
		// The new monitor is added before the old one is removed, so the list never drops to zero
		// in between; otherwise removeListener would stop the sensor and clear the singleton
		// mid-swap.
		final MonitorObserver previousMonitor = monitorObserver;
		monitorObserver = new MonitorObserver();
		addListener(monitorObserver);
		if (previousMonitor != null) {
			removeListener(previousMonitor);
		}
	}

	public final void stopMonitor(final Object options) {
		final LuaTable opt = (LuaTable) options;
		if (opt != null) {
			// Only the array part is read, and its values are the option names to drop. The
			// monitor detaches only once no options remain.
			final Vector optVec = opt.list;
			if ((this.options != null) && (optVec != null)) {
				for (int i = 0, length = optVec.size(); i < length; i++) {
					this.options.remove(optVec.get(i));
				}
				if (this.options.size() <= 0) {
					if (monitorObserver != null) {
						removeListener(monitorObserver);
					}
				}
			}
		}
	}

	public final void startObserving(final Object fstcn, final Object errcn, final Object options) {
		final LuaTable opt = (LuaTable) options;
		if (opt != null) {
			// Each option that is missing or nil keeps its current value. frequency must arrive as
			// a Double, and a negative value keeps the old one; 0 lets through any reading at
			// least 1 ms after the last one sent.
			final Object opFreqObj = opt.getTable("frequency");
			if ((opFreqObj != null) && (opFreqObj != LuaNil.nil)) {
				final int freq = ((Double) opFreqObj).intValue();
				frequencyMs = (freq >= 0) ? freq : frequencyMs;
			}
			final Object opOnChangeObj = opt.getTable("onchange");
			if ((opOnChangeObj != null) && (opOnChangeObj != LuaNil.nil)) {
				// onchange must be a Boolean. When it is true, the continuous listener forwards
				// every reading unthrottled.
				onChangeOnly = ((Boolean) opOnChangeObj).booleanValue();
			}
			final Object thresholdValue = opt.getTable("threshold");
			if ((thresholdValue != null) && (thresholdValue != LuaNil.nil)) {
				this.threshold = ((Number) thresholdValue).floatValue();
			}
		}

		// Same add-then-remove order as startMonitor. The settings above stay on this manager and
		// apply to the new listener.
		final EventObserver previousObserver = continuousObserver;
		continuousObserver = new EventObserver(fstcn, errcn);
		addListener(continuousObserver);
		if (previousObserver != null) {
			removeListener(previousObserver);
		}
	}

	/**
	 * A repeat call finds nothing to remove; it stops the sensor again only if no listeners
	 * remain.
	 */
	public final void stopObserving() {
		if (continuousObserver != null) {
			removeListener(continuousObserver);
		}
	}

	/**
	 * Delivers the first reading it sees to its callback, then detaches itself.
	 */
	final class OneShotObserver implements SensorListener {
		private AccelerometerManager manager = null;
		private Object target = null;
		private Object errorTarget = null;

		public OneShotObserver(final Object target, final Object errorTarget) {
			manager = AccelerometerManager.this;
			this.target = target;
			this.errorTarget = errorTarget;
		}

		@Override
		public void onSensorEvent(final int sensorEventType, final SensorEvent event) {
			try {
				if (manager.oneShotObserver != null) {
					if (target != null) {
						// The reading becomes a Lua table holding the event's first three values
						// as x, y and z, plus its timestamp, which Android gives in nanoseconds.
						// The table travels in the bundle under key0, with the callback in obj.
						final LuaTable sensorEventRes = new LuaTable();
						sensorEventRes.setTable("x", new Double(event.values[0]));
						sensorEventRes.setTable("y", new Double(event.values[1]));
						sensorEventRes.setTable("z", new Double(event.values[2]));
						sensorEventRes.setTable("timestamp", new Double(event.timestamp));

						final Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = target;
						final Bundle b = new Bundle();
						b.putSerializable("key0", sensorEventRes);
						msg.setData(b);
						KonyMain.getHandler().sendMessage(msg);
					}
					// With both callbacks cleared before detaching, a later stray call posts
					// nothing, not even an error.
					target = null;
					errorTarget = null;
					// This works inside delivery because onSensorUpdate loops over a snapshot. If
					// this was the last listener, the sensor stops.
					manager.removeListener(this);
				}
			} catch (final Exception e) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(0, "KonyAccelerometerObserver",
								new StringBuilder("RetriveSensorEvent error:").append(e.getMessage()).toString());
				onSensorError(e.getMessage());
			}

		}

		@Override
		public void onSensorError(final String msg) {
			// An error result is a table holding only message, posted like a reading but with the
			// error callback as obj.
			if (errorTarget != null) {
				final LuaTable sensorEventRes = new LuaTable();
				sensorEventRes.setTable("message", msg);

				final Message lmsg = Message.obtain();
				lmsg.what = 1;
				lmsg.obj = errorTarget;
				final Bundle b = new Bundle();
				b.putSerializable("key0", sensorEventRes);
				lmsg.setData(b);
				KonyMain.getHandler().sendMessage(lmsg);

			}
		}
	}

	final class EventObserver implements SensorListener {
		private AccelerometerManager manager = null;

		private Object target = null;

		private Object errorTarget = null;

		public EventObserver(final Object target, final Object errorTarget) {
			super();
			manager = AccelerometerManager.this;
			this.target = target;
			this.errorTarget = errorTarget;
		}

		@Override
		public void onSensorEvent(final int sensorEventType, final SensorEvent event) {
			try {
				// Every reading stamps lastEventTime, including ones that are then skipped.
				manager.lastEventTime = System.currentTimeMillis();
				// In onchange mode every reading is sent and lastSentTime is left unchanged.
				if ((target != null) && (manager.onChangeOnly)) {
					if (target != null) {
						final LuaTable sensorEventRes = new LuaTable();
						sensorEventRes.setTable("x", new Double(event.values[0]));
						sensorEventRes.setTable("y", new Double(event.values[1]));
						sensorEventRes.setTable("z", new Double(event.values[2]));
						sensorEventRes.setTable("timestamp", new Double(event.timestamp));

						final Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = target;
						final Bundle b = new Bundle();
						b.putSerializable("key0", sensorEventRes);
						msg.setData(b);
						KonyMain.getHandler().sendMessage(msg);

					}
				} else if ((target != null) && (manager.lastEventTime > manager.lastSentTime + manager.frequencyMs)) {
					if (target != null) {
						final LuaTable sensorEventRes = new LuaTable();
						sensorEventRes.setTable("x", new Double(event.values[0]));
						sensorEventRes.setTable("y", new Double(event.values[1]));
						sensorEventRes.setTable("z", new Double(event.values[2]));
						sensorEventRes.setTable("timestamp", new Double(event.timestamp));

						final Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = target;
						final Bundle b = new Bundle();
						b.putSerializable("key0", sensorEventRes);
						msg.setData(b);
						KonyMain.getHandler().sendMessage(msg);
					}
					manager.lastSentTime = manager.lastEventTime;
				}

			} catch (final Exception e) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(0, "KonyAccelerometerObserver",
								new StringBuilder("MonitorSensorEvent error:").append(e.getMessage()).toString());
				onSensorError(e.getMessage());
			}

		}

		@Override
		public void onSensorError(final String msg) {
			if (errorTarget != null) {
				final LuaTable sensorEventRes = new LuaTable();
				sensorEventRes.setTable("message", msg);

				final Message lmsg = Message.obtain();
				lmsg.what = 1;
				lmsg.obj = errorTarget;
				final Bundle b = new Bundle();
				b.putSerializable("key0", sensorEventRes);
				lmsg.setData(b);
				KonyMain.getHandler().sendMessage(lmsg);
			}

		}
	}

	/**
	 * Detects shakes in consecutive readings and posts the callback stored in options under
	 * sensorType.
	 */
	final class MonitorObserver implements SensorListener {
		private AccelerometerManager manager = null;

		MonitorObserver() {
			manager = AccelerometerManager.this;
		}

		@Override
		public void onSensorEvent(final int sensorEventType, final SensorEvent event) {
			try {
				// Readings are ignored while options is empty; detection runs only for keys that
				// match sensorType, ignoring case.
				if ((manager.monitorObserver != null) && (manager.options != null) && (manager.options.size() > 0)) {
					if ((manager.options != null) && (manager.options.size() > 0)) {
						final Set<String> keys = manager.options.keySet();
						final String[] keyArray = new String[keys.size()];
						final String[] keyArr = keys.toArray(keyArray);
						for (int i = 0; i < keyArr.length; i++) {
							final String key = keyArr[i];
							if (key.equalsIgnoreCase(manager.sensorType)) {
								manager.currentX = event.values[0];
								manager.currentY = event.values[1];
								manager.currentZ = event.values[2];

								// The jump is the change in the sum of the three axes since the
								// last kept sample, so opposite moves on two axes cancel. For
								// example, last (0,0,9.8) and current (12,3,9.8) give |24.8 - 9.8|
								// = 15, which passes the fixed limit of 10.
								final float diff = Math.abs(manager.currentX + manager.currentY + manager.currentZ
										- manager.lastX - manager.lastY - manager.lastZ);
								if (diff > 10) {
									final long currentTime = System.currentTimeMillis();

									// The first jump opens the burst at the current time, so its
									// own gap is 0 and it counts as the first jump.
									if (manager.shakeStartTime == 0) {
										manager.shakeStartTime = currentTime;
										manager.lastShakeTime = currentTime;
									}
									final long sinceLastShake = currentTime - manager.lastShakeTime;
									// A jump within 300 ms of the previous one extends the burst
									// and becomes the new reference sample. A longer gap discards
									// the burst.
									if (sinceLastShake < 300) {
										manager.lastShakeTime = currentTime;
										manager.shakeCount++;
										manager.lastX = manager.currentX;
										manager.lastY = manager.currentY;
										manager.lastZ = manager.currentZ;
										// The callback fires on the second or a later jump, if it
										// comes less than 200 ms after the burst began. Jumps at 0
										// and 150 ms fire and reset. Jumps at 0 and 250 ms do not,
										// and later jumps only widen the span until a 300 ms gap
										// resets it.
										if (manager.shakeCount >= 2) {
											final long diff3 = currentTime - manager.shakeStartTime;
											if (diff3 < 200) {
												final Message msg = Message.obtain();
												msg.what = 1;
												// This message carries no bundle; only the callback
												// in obj is posted.
												msg.obj = manager.options.get(manager.sensorType);
												KonyMain.getHandler().sendMessage(msg);
												manager.resetShakeState();

											}

										}

									} else {
										manager.resetShakeState();

									}

								}

							}

						}

					}
				}
			} catch (final Exception e) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(0, "KonyAccelerometerObserver",
								new StringBuilder("MonitorSensorEventType error:").append(e.getMessage()).toString());
			}

		}

		/**
		 * Errors are dropped, so the error fan-out in onSensorUpdate has no effect on the monitor.
		 */
		@Override
		public void onSensorError(final String msg) {
		}
	}

	/**
	 * Closes any open burst and makes 0,0,0 the reference for the next jump.
	 */
	private void resetShakeState() {
		shakeStartTime = 0;
		shakeCount = 0;
		lastShakeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;

	}
}
