package com.solvavo.api.ui;

/**
 * Base of the TabPane widget model (voltmx.ui.TabPane; 037's TabWidget is its view). Only the
 * script property names WidgetDefaults gives defaults for, so far.
 */
public abstract class TabPane extends LuaWidget {
    public static final String activeSkinKey = "activeSkin";
    public static final String inactiveSkinKey = "inactiveSkin";
    public static final String viewTypeKey = "viewType";
    public static final String slidingKey = "sliding";
    public static final String tabHeaderHeightKey = "tabHeaderHeight";
}
