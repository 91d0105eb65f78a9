/*
 * Receives drawer open, close, slide offset and state-change notifications.
 */
package com.solvavo.api.ui;

public interface DrawerListener {

    void onDrawerOpened();

    void onDrawerClosed();

    void onDrawerSlide(final float slideOffset);

    void onDrawerStateChanged(final int newState);
}
