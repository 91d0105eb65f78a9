package com.solvavo.android;

import android.view.Window;
import android.view.WindowManager;

/**
 * Makes the status bar of the running activity translucent, or opaque again.
 */
final class TranslucentStatusTask implements Runnable {
    private final boolean translucent;

    TranslucentStatusTask(boolean translucent) {
        this.translucent = translucent;
    }

    public void run() {
        KonyMain activity = KonyMain.getActContext();
        if (activity == null) return;
        Window window = activity.getWindow();
        // Only FLAG_TRANSLUCENT_STATUS is added or cleared; the window's other layout flags keep
        // their state.
        if (translucent) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
