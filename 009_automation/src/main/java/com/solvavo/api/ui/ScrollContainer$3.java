package com.solvavo.api.ui;

final class ScrollContainer$3
        implements Runnable {
    final ScrollContainer outer;

    ScrollContainer$3(ScrollContainer container) {
        outer = container;
    }

    @Override
    public final void run() {
        // Resets the scroll position to the top left.
        outer.scrollView.scrollTo(0, 0);
    }
}
