package com.solvavo.api.ui;

/** Base of the missing widget model (only its script property names so far; the common ones are LuaWidget's): RadioButtonGroup widget. */
public abstract class RadioButtonGroupWidget extends LuaWidget {
    public static final String itemOrientationKey = "itemOrientation";
    /** Items are laid out vertically unless itemOrientation says otherwise. */
    public static final Double defaultOrientation = 1D;
}
