package com.solvavo.api.ui;

/** The script property names of the ListBox widget. */
public final class ListBoxWidget {
    public static final String dropDownKey = "dropDown";
    public static final String viewTypeKey = "viewType";

    private ListBoxWidget() {
    }
}
