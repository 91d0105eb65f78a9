/*
 * Posted runnable that scrolls the layout's scroll view to the stored x and y, doing nothing when
 * getActContext returns null.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToPositionTask implements Runnable {

    private ScrollableLinearLayout layout;
    private int x;
    private int y;

    ScrollToPositionTask(final ScrollableLinearLayout layout, final int x, final int y) {
        this.layout = layout;
        this.x = x;
        this.y = y;
    }

    public final void run() {

        if (KonyMain.getActContext() != null) {
            layout.getScrollView().scrollTo(x, y);
        }
    }
}
