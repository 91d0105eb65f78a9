/*
 * Keeps one process-wide set of activity lifecycle listeners and passes each activity callback on
 * to all of them. Listeners join and leave through the two static registration methods. Each
 * forwarding method returns at once while no listener is registered.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Set;

public final class ActivityLifeCycleRegistry {
    /**
     * Null until the first listener is added; the lifecycle methods treat null and empty alike.
     */
    private static Set<KonyActivityLifeCycleListener> listeners = null;

    public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        if (listeners == null) {
            listeners = new HashSet<KonyActivityLifeCycleListener>();
        }
        // A listener already present leaves the set unchanged, so it is still called once per
        // event; whether two listeners count as the same follows their equals and hashCode.
        listeners.add(listener);
    }

    public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        // Removing when no set exists, or when it is empty, does nothing.
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        listeners.remove(listener);
    }

    public static void onCreate(Bundle savedInstanceState) {
        // Listeners are called in HashSet iteration order, which need not be the order in which
        // they were added.
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onCreate(savedInstanceState);
        }
    }

    public static void onStart() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onStart();
        }
    }

    public static void onRestart() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onRestart();
        }
    }

    public static void onResume() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onStop();
        }
    }

    public static void onDestroy() {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        // Iterates over a copy, so a listener may remove itself from its own onDestroy without the
        // HashSet iterator throwing ConcurrentModificationException; the other callbacks iterate
        // the live set directly.
        for (KonyActivityLifeCycleListener listener : new HashSet<KonyActivityLifeCycleListener>(listeners)) {
            listener.onDestroy();
        }
    }


    public static void onNewIntent(Intent intent) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        for (KonyActivityLifeCycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
