package com.solvavo.api.ui;

final class ScrollContainer$3
        implements Runnable {
    final Popup outer;

    ScrollContainer$3(Popup container) {
        outer = container;
    }

    @Override
    public final void run() {
        // Resets the scroll position to the top left.
        outer.scrollView.scrollTo(0, 0);
    }
}
