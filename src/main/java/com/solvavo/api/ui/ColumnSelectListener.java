/*
 * Receives the name of the header column that was clicked.
 */
package com.solvavo.api.ui;

public interface ColumnSelectListener {

    void onColumnSelected(final String s);
}
