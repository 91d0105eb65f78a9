package com.solvavo.api.ui;

/**
 * Told which context-menu entry the user picked.
 */
public interface MenuHandler {
    /**
     * Called with the entry the user picked; its key or id tells them apart.
     */
    void onMenuEntrySelected(MenuEntry entry);
}
