package com.solvavo.api.ui;

/**
 * Marker interface for widgets.
 */
public interface WidgetHandle {
}
