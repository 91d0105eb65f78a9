package com.solvavo.android;

/**
 * The app-load measurement: set when the main activity starts; the first form that finishes its
 * layout reports the time since then as the "AppLoad" event and clears the pending flag.
 */
public final class AppLoadMetrics {
    /**
     * True from the activity's onCreate until the first form reports AppLoad.
     */
    public static boolean appLoadPending;
    public static long appLoadStartTime;

    private AppLoadMetrics() {
    }
}
