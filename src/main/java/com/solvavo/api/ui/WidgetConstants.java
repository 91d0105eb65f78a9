package com.solvavo.api.ui;

/** Script property names shared by several widgets and libraries. */
public final class WidgetConstants {
    /** The alert's type in an alert config (info, confirmation, error). */
    public static final String ALERT_TYPE = "alertType";

    private WidgetConstants() {
    }
}
