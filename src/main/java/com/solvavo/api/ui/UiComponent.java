package com.solvavo.api.ui;

/**
 * A tab view whose line under the tab bar can be shown or hidden.
 */
public interface UiComponent {
    /**
     * true shows the line under the tab bar and false hides it.
     */
    void showTabLine(boolean enabled);
}
