/*
 * Connects a DrawerLayout to the action bar and passes drawer events on to the FormLayout. Each
 * callback first lets the base toggle update, then notifies the container and sets the home-as-up
 * indicator to the container's opened or closed tag. For drawerType 1 the container's content
 * slides with the drawer; for drawerType 2 the drawer is locked open and the drawer indicator is
 * disabled.
 */
package com.solvavo.api.ui;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyMain;

public final class DrawerToggle extends ActionBarDrawerToggle {

    private DrawerLayout drawerLayout;
    private FormLayout container;

    public DrawerToggle(final FormLayout container, final KonyMain act,
        final DrawerLayout drawerLayout, final int drawerImageRes, final int openDrawerContentDescRes,
        final int closeDrawerContentDescRes) {

        super(act, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.container = container;
        this.drawerLayout = drawerLayout;
        ActionBarHelper.setHomeAsUpIndicator(container.closedTag);
    }

    @Override
    public final void onDrawerClosed(final View drawerView) {
        super.onDrawerClosed(drawerView);
        container.notifyDrawerClosed();
        ActionBarHelper.setHomeAsUpIndicator(container.closedTag);
    }

    @Override
    public final void onDrawerOpened(final View drawerView) {
        super.onDrawerOpened(drawerView);
        // Raises the opened drawer above its sibling views so that it draws, and receives touches,
        // in front of the content.
        drawerView.bringToFront();
        container.notifyDrawerOpened();
        ActionBarHelper.setHomeAsUpIndicator(container.openedTag);
    }

    @Override
    public final void onDrawerSlide(final View drawerView,
        final float slideOffset) {

        super.onDrawerSlide(drawerView, slideOffset);

        // For example, a 300 px wide left drawer at offset 0.5 moves the content 150 px right, and
        // a right drawer moves it 150 px left; requestLayout then lays out the drawer layout
        // again.
        if (container.drawerType == 1) {

            if (container.drawerAlign.equalsIgnoreCase("left")) {
                container.setTranslationX(slideOffset * drawerView.getWidth());
            }

            if (container.drawerAlign.equalsIgnoreCase("right")) {
                container.setTranslationX(-(slideOffset * drawerView.getWidth()));
            }
            drawerLayout.requestLayout();
        }
        container.notifyDrawerSlide(slideOffset);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);

        // Type 2 forces the lock-open mode and the closed indicator again on every state change.
        if (container.drawerType == 2) {
            container.getDrawerLayout()
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            setDrawerIndicatorEnabled(false);
            ActionBarHelper.setHomeAsUpIndicator(container.closedTag);
            syncState();
        }

        // While the drawer settles, the indicator follows whether it is open; type 2 keeps the
        // closed indicator set above.
        if ((newState == DrawerLayout.STATE_SETTLING) && (container.drawerType != 2)) {

            if (container.isDrawerOpen()) {
                ActionBarHelper.setHomeAsUpIndicator(container.openedTag);
            } else {
                ActionBarHelper.setHomeAsUpIndicator(container.closedTag);
            }
        }
        container.notifyDrawerState(newState);
    }
}
