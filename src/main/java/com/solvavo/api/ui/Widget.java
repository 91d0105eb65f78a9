package com.solvavo.api.ui;

/** The older widget-view contract that 010's TabGroup keeps: told when hidden or asked to show, and focusable. */
public interface Widget {
    void onHidden();

    /**
     * visible is the state being asked for, not the current one.
     */
    void onVisibilityRequest(boolean visible);

    void setFocus();
}
