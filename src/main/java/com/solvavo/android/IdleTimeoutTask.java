/*
 * Reschedules the idle-timeout runnable for the time left since the last user interaction, unless
 * idle timeout is suspended. Example: a 300000 ms timeout with the last interaction 120000 ms ago
 * posts the runnable with a 180000 ms delay.
 */
package com.solvavo.android;

import android.os.SystemClock;
import android.util.Log;

final class IdleTimeoutTask implements Runnable {
    public final void run() {
        // Removing first keeps at most one timeout pending.
        KonyMain.removeIdleTimeout();
        if (!KonyMain.idleTimeoutSuspended) {
            if (KonyMain.DEBUG) Log.d(KonyMain.TAG, "Registering for idle timeout : " + (KonyMain.idleTimeoutMillis -
                (SystemClock.elapsedRealtime() - KonyMain.lastInteractionTime)));
            KonyMain.idleHandler.postDelayed(KonyMain.idleTimeoutRunnable, KonyMain.idleTimeoutMillis -
                (SystemClock.elapsedRealtime() - KonyMain.lastInteractionTime));
        }
    }
}
