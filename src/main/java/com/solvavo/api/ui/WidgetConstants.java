package com.solvavo.api.ui;

/** Script property names shared by several widgets and libraries. */
public final class WidgetConstants {
    /** The alert's type in an alert config (info, confirmation, error). */
    public static final String ALERT_TYPE = "alertType";
    /** The Camera widget's focus mode (1, the default: continuous video focus where there is one). */
    public static final String FOCUS_MODE = "focusMode";

    /**
     * The constructor is private, so this class of constants is never instantiated.
     */
    private WidgetConstants() {
    }
}
