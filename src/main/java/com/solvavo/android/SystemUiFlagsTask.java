/*
 * Applies the stored flags to the current activity's decor view when run; the SDK level is passed
 * in rather than read at run time.
 */
package com.solvavo.android;

import android.os.Build;
import android.view.View;

/**
 * Applies system UI visibility flags (fullscreen, hidden navigation, ...) to the running
 * activity's window.
 */
final class SystemUiFlagsTask implements Runnable {
    private final int flags;
    private final int sdkVersion;

    SystemUiFlagsTask(int flags, int sdkVersion) {
        this.flags = flags;
        this.sdkVersion = sdkVersion;
    }

    public void run() {
        KonyMain activity = KonyMain.getActContext();
        // Ends without change when no activity exists or the given SDK level predates
        // ICE_CREAM_SANDWICH, where setSystemUiVisibility is unavailable.
        if (activity == null || sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(flags);
    }
}
