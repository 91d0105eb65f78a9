/*
 * Posted runnable that scrolls the layout's scroll view down to the layout's measured height,
 * doing nothing when getActContext returns null.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToBottomTask implements Runnable {

    private ScrollableLinearLayout layout;

    ScrollToBottomTask(final ScrollableLinearLayout layout) {
        this.layout = layout;
    }

    public final void run() {

        if (KonyMain.getActContext() != null) {
            layout.getScrollView().scrollTo(0, layout.getMeasuredHeight());
        }
    }
}
