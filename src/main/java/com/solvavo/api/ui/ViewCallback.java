/*
 * Pairs a view event callback with a boolean check, shouldHandleView.
 */
package com.solvavo.api.ui;

public interface ViewCallback {

    void onViewEvent();

    boolean shouldHandleView();
}
