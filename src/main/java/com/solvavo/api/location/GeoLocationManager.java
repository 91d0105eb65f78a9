/*
 * Serves location requests from Google Play Services through LocationUpdateListener objects kept
 * in static state that the listeners also change: one single-shot listener, and a table of watch
 * listeners keyed by request key. Each request builds a listener and connects it. stopAll
 * unregisters the listeners and startAll connects them again; because unregister drops each
 * client, reconnecting builds a fresh one. Listeners remove themselves from this state when they
 * finish or fail, so the lifecycle methods only reach requests that are still running.
 * checkPlayServices uses reflection to report whether Play Services is usable.
 */
package com.solvavo.api.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public final class GeoLocationManager extends LocationManagerBase {
    /** used for single-shot mode */
    static LocationUpdateListener singleListener = null;
    /** used for continuous-update mode */
    static Hashtable listeners = null;

    @Override
    public final void startAll() {
        // A single listener that cleared itself after its request ended is not reconnected here. A
        // listener unregistered by stopAll has no client, so connect builds a new one and its
        // request starts from the beginning.
        if (singleListener != null) {
            singleListener.connect();
        }

        if (listeners != null && listeners.size() > 0) {
            Collection<LocationUpdateListener> listenerList = listeners.values();
            Iterator<LocationUpdateListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                LocationUpdateListener listener = iterator.next();
                listener.connect();
            }
        }
    }

    @Override
    public final void stopAll() {
        if (singleListener != null) {
            // The listeners stay registered here after unregister, so a later startAll can
            // reconnect them.
            singleListener.unregister();
        }

        if (listeners != null && listeners.size() > 0) {
            Collection<LocationUpdateListener> listenerList = listeners.values();
            Iterator<LocationUpdateListener> iterator = listenerList.iterator();
            while (iterator.hasNext()) {
                LocationUpdateListener listener = iterator.next();
                listener.unregister();
            }
        }
    }

    @Override
    public final boolean isWatching(long requestKey) {
        if (listeners == null)
            return false;
        // The long key is boxed to Long, matching the boxed keys that startWatch stores.
        return listeners.containsKey(requestKey);
    }

    /** determine if Google Play Services is available */
    public static boolean checkPlayServices() {
        // Stays null if both reflective lookups fail, and the method then returns false.
        Object available = null;
        try {
            // try GooglePlayServicesUtil first
            Class<?> playUtilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Method playCheck = playUtilClass.getMethod("isGooglePlayServicesAvailable",
                    new Class[] { Context.class });
            // The target is a static method, so the receiver passed to invoke is ignored.
            available = playCheck.invoke(playUtilClass, new Object[] { KonyMain.getAppContext() });
        } catch (InvocationTargetException wrap) {
        } catch (Exception oldechecks) {
        }

        // Only reached when the first lookup threw, for example when Class.forName cannot find
        // that class.
        if (available == null) {
            try {
                // fall back to GoogleApiAvailability
                Class<?> googleApiAvailability = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                Method getInstance = googleApiAvailability.getMethod("getInstance", null);
                Object googApiInstance = getInstance.invoke(googleApiAvailability, null);
                Method isPlayServiceAvailable = googleApiAvailability.getMethod("isGooglePlayServicesAvailable",
                        new Class[] { Context.class });
                available = isPlayServiceAvailable.invoke(googApiInstance, new Object[] { KonyMain.getAppContext() });
            } catch (Exception e1) {
            }
        }
        if (available != null) {
            // Reflection returns the int status boxed as an Integer, and only
            // ConnectionResult.SUCCESS counts as available.
            int status = ((Integer) available).intValue();
            if (status == ConnectionResult.SUCCESS)
                return true;
        }

        return false;
    }

    @Override
    public final void requestSingleLocation(Object successCallback, Object errorCallback, LuaTable options) {
        // Only one single-shot request exists at a time; the previous one is unregistered so its
        // updates and timeout stop before it is replaced.
        if (singleListener != null) {
            singleListener.unregister();
        }

        singleListener = new LocationUpdateListener(this, successCallback, errorCallback, options, true);
        singleListener.connect();
    }

    @Override
    public final long startWatch(Object successCallback, Object errorCallback, LuaTable options, long requestKey) {
        LocationUpdateListener listener = new LocationUpdateListener(this, successCallback, errorCallback, options,
                false);
        if (listeners == null)
            listeners = new Hashtable();
        listeners.put(requestKey, listener);
        // The listener keeps its own key so it can remove its table entry when its connection
        // fails or its settings check needs resolution.
        listener.requestKey = requestKey;
        listener.connect();

        // The caller's key is returned unchanged.
        return requestKey;
    }

    @Override
    public final void stopWatch(long requestId) {
        LocationUpdateListener listener;

        // An id that is not in the table leaves it untouched and unregisters nothing.
        if (listeners != null && !listeners.isEmpty()
                && (listener = (LocationUpdateListener) listeners.remove(Long.valueOf(requestId))) != null) {
            listener.unregister();
        }
    }
}
