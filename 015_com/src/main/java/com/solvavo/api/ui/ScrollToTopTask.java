/*
 * Posted runnable that scrolls the layout's scroll view back to its top-left origin.
 */
package com.solvavo.api.ui;

final class ScrollToTopTask implements Runnable {

    private ScrollableLinearLayout layout;

    ScrollToTopTask(final ScrollableLinearLayout layout) {
        this.layout = layout;
    }

    public final void run() {
        layout.getScrollView().scrollTo(0, 0);
    }
}
