/*
 * Keeps process-wide static state for the APM layer: an initialized flag that, once set, nothing
 * here clears, and a lazily created list of provider listeners. Registration adds to the list and
 * unregistration removes from it.
 */
package com.solvavo.apm;

import java.util.ArrayList;

public final class KonyAPM {

    private static boolean initialized = false;
    static ArrayList<IKonyAPMProvider> listeners = null;

    public static boolean isInitialized() {
        return initialized;
    }

    static void markInitialized(boolean isLowerAPILevel) {
        initialized = true;
    }

    public static void registerListener(IKonyAPMProvider listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are not checked, so a listener registered twice is counted twice, and each
        // unregister call removes only one occurrence.
        listeners.add(listener);
    }

    public static void unregisterListener(IKonyAPMProvider listener) {
        if (listener == null || listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public static int getListenerCount() {
       if (listeners != null) {
           return listeners.size();
       } else {
           return 0;
       }
    }
}
