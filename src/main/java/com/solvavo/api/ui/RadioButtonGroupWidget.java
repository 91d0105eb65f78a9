package com.solvavo.api.ui;

/** The script property names of the RadioButtonGroup widget. */
public final class RadioButtonGroupWidget {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items are laid out vertically unless itemOrientation says otherwise. */
    public static final Double defaultOrientation = 1D;

    private RadioButtonGroupWidget() {
    }
}
