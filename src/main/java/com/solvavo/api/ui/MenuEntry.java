package com.solvavo.api.ui;

/**
 * One item of a widget's or form's context menu: shown with its title when visible; the menu item
 * id is the hash of its key (or id).
 */
public class MenuEntry {
    public String id;
    public String key;
    public String title;
    /**
     * A new entry is visible until this is cleared.
     */
    public boolean visible = true;
    public Object icon;
}
