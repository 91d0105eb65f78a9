package com.solvavo.api.ui;

/** Base of the missing widget model (only its script property names so far; the common ones are LuaWidget's): ListBox widget. */
public abstract class ListBoxWidget extends LuaWidget {
    public static final String dropDownKey = "dropDown";
    public static final String viewTypeKey = "viewType";
}
