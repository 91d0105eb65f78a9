package com.solvavo.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Location facade on the platform android.location.LocationManager, used where Google Play Services is not
 * available. LocationCallbackTask carries each request's callbacks and timeout.
 */
final class PlatformLocationManager extends LocationManagerBase {
    /** the pending single-shot request, null when none */
    LocationCallbackTask singleRequest;
    /**
     * Set while a single-shot request exists. stopAll keeps it so that startAll can register it
     * again.
     */
    private Request singleListener;
    /**
     * Maps a watch's requestKey to its Request. Only watches that registered successfully are
     * stored.
     */
    private final Hashtable<Long, Request> watches = new Hashtable<Long, Request>();
    private final LocationManager locationManager;

    PlatformLocationManager() {
        locationManager = (LocationManager) KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** One request's listener: its task delivers the fixes; a single-shot request ends at the first fix. */
    private final class Request implements LocationListener {
        final LocationCallbackTask task;
        final String provider;
        final long minTime;
        final float minDistance;
        /** false once unregistered: fixes already queued for it are dropped */
        private boolean active;

        Request(LocationCallbackTask task, String provider, long minTime, float minDistance) {
            this.task = task;
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
        }

        boolean register() {
            try {
                // Fixes arrive on the main thread, whatever thread made the request.
                locationManager.requestLocationUpdates(provider, minTime, minDistance, this, Looper.getMainLooper());
                active = true;
                return true;
            } catch (RuntimeException e) {
                // SecurityException without the location permission, IllegalArgumentException for an unknown provider
                task.deliverError(UNAVAILABLE_CODE, UNAVAILABLE_MESSAGE);
                return false;
            }
        }

        void unregister() {
            // Cleared before removeUpdates, so a fix already queued for this listener is ignored.
            active = false;
            locationManager.removeUpdates(this);
            // Also cancels the pending timeout, so no timeout error follows the unregister.
            task.cancelPost();
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!active) {
                return;
            }
            if (this == singleListener) {
                // Only the first fix reaches the success callback.
                if (!task.delivered) {
                    task.delivered = true;
                    task.deliverLocation(location);
                }
                stopUpdates();
                singleRequest = null;
            } else {
                task.deliverLocation(location);
                // each fix restarts the watch's timeout
                task.postRequest();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private String chooseProvider(boolean highAccuracy) {
        // GPS is used only when high accuracy is asked and GPS is on; otherwise network is
        // preferred.
        if (highAccuracy && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        // GPS is the fallback even when disabled. register still succeeds, but no fix may arrive.
        return LocationManager.GPS_PROVIDER;
    }

    private static long option(LuaTable options, String key, long fallback) {
        Object value = options == null ? null : options.getTable(key);
        // Only Double values count, and fractions are truncated, so 1500.9 gives 1500. Other types
        // fall back.
        return value instanceof Double ? ((Double) value).longValue() : fallback;
    }

    private static boolean highAccuracy(LuaTable options) {
        // Only a Boolean true enables high accuracy.
        return options != null && Boolean.TRUE.equals(options.getTable("enableHighAccuracy"));
    }

    /**
     * The newest last known fix of the enabled providers; with maxAge above 0 it must be at most that many
     * milliseconds old. Null when there is none or the permission is missing.
     */
    static Location getLastKnownLocation(PlatformLocationManager manager, long maxAge) {
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers.
            for (String provider : manager.locationManager.getProviders(true)) {
                Location location = manager.locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        // With maxAge 60000, a fix older than one minute by the device clock gives null. maxAge 0
        // or below accepts any age.
        if (best != null && maxAge > 0 && best.getTime() < System.currentTimeMillis() - maxAge) {
            return null;
        }
        return best;
    }

    /** Ends the single-shot request: no more fixes, no timeout. */
    void stopUpdates() {
        if (singleListener != null) {
            singleListener.unregister();
            singleListener = null;
        }
    }

    @Override
    public void requestSingleLocation(Object successCallback, Object errorCallback, LuaTable options) {
        // A new request replaces the pending one; the old one's callbacks are never called.
        stopUpdates();
        boolean highAccuracy = highAccuracy(options);
        long maxAge = option(options, "maximumAge", 0);
        LocationCallbackTask task = new LocationCallbackTask(this, true);
        task.configure(successCallback, errorCallback, option(options, "timeout", 0), highAccuracy, null);
        task.useLastKnown = true;
        // A cached fix is used only when maximumAge is above 0. It answers at once and registers
        // no listener.
        if (maxAge > 0) {
            Location cached = getLastKnownLocation(this, maxAge);
            if (cached != null) {
                task.delivered = true;
                task.deliverLocation(cached);
                return;
            }
        }
        singleRequest = task;
        // A zero interval and distance ask for the first fix as soon as possible.
        singleListener = new Request(task, chooseProvider(highAccuracy), 0, 0);
        if (singleListener.register()) {
            // The timeout starts only after registration succeeds.
            task.postRequest();
        } else {
            // register has already sent the error to the script.
            singleListener = null;
            singleRequest = null;
        }
    }

    @Override
    public long startWatch(Object successCallback, Object errorCallback, LuaTable options, long requestKey) {
        // Reusing a key restarts that watch with the new options.
        stopWatch(requestKey);
        boolean highAccuracy = highAccuracy(options);
        LocationCallbackTask task = new LocationCallbackTask(this, false);
        task.configure(successCallback, errorCallback, option(options, "timeout", 0), highAccuracy,
                String.valueOf(requestKey));
        Request watch = new Request(task, chooseProvider(highAccuracy), option(options, "minimumTime", DEFAULT_MIN_TIME),
                option(options, "minimumDistance", DEFAULT_MIN_DISTANCE));
        // A failed registration is not stored, so isWatching is false, yet the key is still
        // returned.
        if (watch.register()) {
            watches.put(requestKey, watch);
            task.postRequest();
        }
        return requestKey;
    }

    @Override
    public void stopWatch(long requestKey) {
        Request watch = watches.remove(requestKey);
        if (watch != null) {
            watch.unregister();
        }
    }

    @Override
    public boolean isWatching(long requestKey) {
        return watches.containsKey(requestKey);
    }

    @Override
    public void startAll() {
        // Resumes what stopAll paused; stopAll leaves the requests in place for this.
        if (singleListener != null && singleListener.register()) {
            singleListener.task.postRequest();
        }
        for (Request watch : watches.values()) {
            if (watch.register()) {
                watch.task.postRequest();
            }
        }
    }

    @Override
    public void stopAll() {
        // Unlike stopWatch, this keeps the watches in the table so startAll can resume them.
        if (singleListener != null) {
            singleListener.unregister();
        }
        for (Request watch : watches.values()) {
            watch.unregister();
        }
    }
}
