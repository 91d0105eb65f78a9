/*
 * Stores and reads back a value for each attribute name.
 */
package com.solvavo.api.ui;

public interface StateHolder {
    void updateState(String attrName, Object value);

    Object getState(String attrName);
}
