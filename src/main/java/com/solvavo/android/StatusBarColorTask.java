package com.solvavo.android;

import android.view.Window;

/**
 * Sets the status bar color of the running activity.
 */
final class StatusBarColorTask implements Runnable {
    private final int color;

    StatusBarColorTask(int color) {
        this.color = color;
    }

    public void run() {
        // The activity is read at run time; when none is running, the color is dropped.
        KonyMain activity = KonyMain.getActContext();
        if (activity == null) return;
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
    }
}
