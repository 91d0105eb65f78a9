package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import app.animation.AccelerometerManager;

/**
 * voltmx.accelerometer over AccelerometerManager: retrieveCurrentAcceleration(success, error),
 * startMonitoringAcceleration(success, error, config), stopMonitoringAcceleration(),
 * registerAccelerationEvents({event: callback}), unregisterAccelerationEvents([event, ...]).
 */
public final class AccelerometerLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "voltmx.accelerometer";
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        // The same manager serves every call made here.
        AccelerometerManager manager = AccelerometerManager.getInstance();
        switch (name) {
            case "retrieveCurrentAcceleration":
                // Missing arguments reach the manager as null rather than failing here.
                manager.startOneShot(arg(args, 0), arg(args, 1));
                return null;
            case "startMonitoringAcceleration":
                manager.startObserving(arg(args, 0), arg(args, 1), arg(args, 2));
                return null;
            case "stopMonitoringAcceleration":
                manager.stopObserving();
                return null;
            case "registerAccelerationEvents":
                manager.startMonitor(arg(args, 0));
                return null;
            case "unregisterAccelerationEvents":
                manager.stopMonitor(arg(args, 0));
                return null;
            default:
                // Any name not listed above raises error 100.
                throw new LuaError(100, "Error", "voltmx.accelerometer." + name + " is not supported");
        }
    }

    /**
     * Indexes past the end answer null, so short calls pass nulls; args itself must not be null.
     */
    private static Object arg(Object[] args, int index) {
        return index < args.length ? args[index] : null;
    }
}
