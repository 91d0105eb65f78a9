package com.solvavo.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The location facade behind the geolocation API: one current position or watches keyed by id. Results go to
 * the script callbacks as W3C-style position and error tables, through the script handler.
 */
public abstract class LocationManagerBase {
    public static final int UNAVAILABLE_CODE = 2;
    public static final String UNAVAILABLE_MESSAGE = "Position unavailable";
    public static final int TIMEOUT_CODE = 3;
    public static final String TIMEOUT_MESSAGE = "Timeout expired";
    /** watch-mode update interval in milliseconds when the options give no minimumTime */
    public static final long DEFAULT_MIN_TIME = 10000;
    /** watch-mode smallest displacement in metres when the options give no minimumDistance */
    public static final long DEFAULT_MIN_DISTANCE = 10;
    public static final int PERMISSION_DENIED_CODE = 1;
    public static final String PERMISSION_DENIED_MESSAGE = "Permission Denied";
    /** background location refused after foreground location was granted */
    public static final int BACKGROUND_PERMISSION_DENIED_CODE = 4;
    public static final String BACKGROUND_PERMISSION_DENIED_MESSAGE = "Permission Denied for ACCESS_BACKGROUND_LOCATION";
    /** a location permission refused with "don't ask again" */
    public static final int DONT_ASK_AGAIN_CODE = 5;
    /** background access asked but the manifest lacks ACCESS_BACKGROUND_LOCATION */
    public static final int BACKGROUND_NOT_IN_MANIFEST_CODE = 6;
    public static final String BACKGROUND_NOT_IN_MANIFEST_MESSAGE = "Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml";
    /** location settings off (checkLocationSettings) */
    public static final int SETTINGS_DISABLED_CODE = 7;
    public static final String SETTINGS_DISABLED_MESSAGE = "Location services are turned off";

    /**
     * A single counter shared by every instance, so watch ids are unique in the process.
     */
    private static long lastWatchId;

    private static LocationManagerBase instance;

    /** Google Play Services' fused provider when it is available, else the platform LocationManager. */
    public static LocationManagerBase getInstance() {
        // The implementation is chosen once; later changes in Play Services availability do not
        // switch it.
        if (instance == null) {
            instance = GeoLocationManager.checkPlayServices() ? new GeoLocationManager() : new PlatformLocationManager();
        }
        return instance;
    }

    /** A new watch id (1, 2, ...), handed to the script before the watch starts. */
    public static synchronized long nextWatchId() {
        // Synchronized so concurrent callers never get the same id; ids are never reused.
        return ++lastWatchId;
    }

    /**
     * Whether location can be had now: onSuccess gets {gpsEnabled, networkEnabled} when the device's
     * location setting is on and a provider is enabled, else onFailure gets {code, message}.
     */
    public void checkLocationSettings(Object onSuccess, Object onFailure, LuaTable options) {
        LocationManager manager = (LocationManager) KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // With no LocationManager both flags are false.
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Success requires the device setting on and at least one of GPS or network enabled.
        if (manager == null || !manager.isLocationEnabled() || !(gps || network)) {
            notifyError(onFailure, SETTINGS_DISABLED_CODE, SETTINGS_DISABLED_MESSAGE);
            return;
        }
        LuaTable result = new LuaTable();
        result.setTable("gpsEnabled", gps);
        result.setTable("networkEnabled", network);
        post(onSuccess, result);
    }

    public abstract void requestSingleLocation(Object successCallback, Object errorCallback, LuaTable options);

    public abstract long startWatch(Object successCallback, Object errorCallback, LuaTable options, long requestKey);

    public abstract void stopWatch(long requestKey);

    public abstract boolean isWatching(long requestKey);

    /** resumes every request (activity resumed) */
    public abstract void startAll();

    /** pauses every request (activity paused) */
    public abstract void stopAll();

    /** {coords = {latitude, longitude, altitude, accuracy, altitudeAccuracy, heading, speed}, timestamp} */
    public static void notifyLocation(Object callback, Location location) {
        LuaTable coords = new LuaTable();
        coords.setTable("latitude", location.getLatitude());
        coords.setTable("longitude", location.getLongitude());
        coords.setTable("altitude", location.getAltitude());
        coords.setTable("accuracy", (double) location.getAccuracy());
        // 0.0 stands for an unknown vertical accuracy.
        coords.setTable("altitudeAccuracy", location.hasVerticalAccuracy() ? (double) location.getVerticalAccuracyMeters() : 0.0);
        coords.setTable("heading", (double) location.getBearing());
        coords.setTable("speed", (double) location.getSpeed());
        LuaTable position = new LuaTable();
        position.setTable("coords", coords);
        // Numbers are stored as doubles, the same form option() expects for script numbers.
        position.setTable("timestamp", (double) location.getTime());
        post(callback, position);
    }

    /** {code, message} */
    public static void notifyError(Object callback, int code, String message) {
        LuaTable error = new LuaTable();
        error.setTable("code", (double) code);
        error.setTable("message", message);
        post(callback, error);
    }

    private static void post(Object callback, LuaTable result) {
        // Callbacks that are not a Function, including null, are dropped without a result.
        if (!(callback instanceof Function)) {
            return;
        }
        Message message = Message.obtain();
        message.what = 7;
        message.obj = callback;
        Bundle data = new Bundle();
        // The result travels in the Bundle under "key0"; putSerializable requires LuaTable to be
        // Serializable.
        data.putSerializable("key0", result);
        message.setData(data);
        // Delivery is asynchronous: the callback runs later on the handler's thread, not inside
        // this call.
        KonyMain.getHandler().sendMessage(message);
    }
}
