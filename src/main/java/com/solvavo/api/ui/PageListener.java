package com.solvavo.api.ui;

/** Told the page a paged view settles on after the user swiped it. */
public interface PageListener {
    /**
     * Called once the swipe has settled, with the page it rests on.
     */
    void onPageChanged(int page);
}
