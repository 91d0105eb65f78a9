package com.solvavo.android;

import android.view.Window;

/**
 * Sets the navigation bar color of the running activity.
 */
final class NavigationBarColorTask implements Runnable {
    private final int color;

    NavigationBarColorTask(int color) {
        this.color = color;
    }

    public void run() {
        // The activity is looked up when the task runs, not when it is built, so the color goes to
        // whichever activity is current then.
        KonyMain activity = KonyMain.getActContext();
        // With no running activity there is nothing to color, and the task does nothing.
        if (activity == null) return;
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
    }
}
