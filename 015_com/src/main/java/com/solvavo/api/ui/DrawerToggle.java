package com.solvavo.api.ui;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.solvavo.android.DrawerIndicatorHelper;
import com.solvavo.android.KonyMain;

/**
 * Keeps the drawer indicator and the container's listeners in sync with drawer events.
 */
public final class DrawerToggle extends ActionBarDrawerToggle {

    private DrawerLayout drawerLayout;
    private DrawerContainer container;

    public DrawerToggle(final DrawerContainer container, final KonyMain act,
        final DrawerLayout drawerLayout, final int i, final int j,
        final int k) {

        super(act, drawerLayout, i, j, k);
        this.container = container;
        this.drawerLayout = drawerLayout;
        DrawerIndicatorHelper.update(container.getClosedIndicator());
    }

    @Override
    public final void onDrawerClosed(final View drawerView) {
        super.onDrawerClosed(drawerView);
        container.notifyDrawerClosed();
        DrawerIndicatorHelper.update(container.getClosedIndicator());
    }

    @Override
    public final void onDrawerOpened(final View drawerView) {
        super.onDrawerOpened(drawerView);
        drawerView.bringToFront();
        container.notifyDrawerOpened();
        DrawerIndicatorHelper.update(container.getOpenedIndicator());
    }

    @Override
    public final void onDrawerSlide(final View drawerView,
        final float slideOffset) {

        super.onDrawerSlide(drawerView, slideOffset);

        // In drawer mode 1 the content slides with the drawer: right for a left drawer, left for a
        // right drawer. With a 300px drawer at offset 0.5, it shifts by 150px.
        if (DrawerContainer.drawerMode == 1) {

            if (container.drawerPosition.equalsIgnoreCase("left")) {
                container.setTranslationX(slideOffset * drawerView.getWidth());
            }

            if (container.drawerPosition.equalsIgnoreCase("right")) {
                container.setTranslationX(-(slideOffset * drawerView.getWidth()));
            }
            drawerLayout.requestLayout();
        }
        container.notifyDrawerSlide(slideOffset);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);

        // Mode 2 pins the drawer open and hides the toggle indicator on every state change.
        if (DrawerContainer.drawerMode == 2) {
            container.drawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            setDrawerIndicatorEnabled(false);
            DrawerIndicatorHelper.update(container.getClosedIndicator());
            syncState();
        }

        // While the drawer settles, the indicator is updated ahead of the final open or close
        // callback.
        if ((newState == DrawerLayout.STATE_SETTLING) && (DrawerContainer.drawerMode != 2)) {

            if (container.isDrawerOpen()) {
                DrawerIndicatorHelper.update(container.getOpenedIndicator());
            } else {
                DrawerIndicatorHelper.update(container.getClosedIndicator());
            }
        }
        container.notifyDrawerStateChanged(newState);
    }
}
