package com.solvavo.api.ui;

/**
 * A native view that reports the widget type name it renders.
 */
public interface TypeNamed {
    /**
     * This lets callers tell the widget type from the native view alone.
     */
    String getTypeName();
}
