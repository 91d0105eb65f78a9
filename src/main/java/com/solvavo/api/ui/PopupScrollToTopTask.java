/*
 * Scrolls the popup's scroll view back to its top-left origin when run.
 */
package com.solvavo.api.ui;

final class PopupScrollToTopTask
        implements Runnable {
    final Popup outer;

    PopupScrollToTopTask(Popup container) {
        outer = container;
    }

    @Override
    public final void run() {
        // Resets the scroll position to the top left.
        outer.scrollView.scrollTo(0, 0);
    }
}
