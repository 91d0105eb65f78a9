/*
 * Posted runnable that delivers a back press to the current activity.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class BackPressedTask implements Runnable {

    BackPressedTask(final SwipeGestureListener listener) {

    }

    public final void run() {
        KonyMain.getActContext().onBackPressed();
    }
}
