/*
 * Draw callback type passed to DrawOnceListener, which calls its onDraw.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

public interface DrawListener extends ViewTreeObserver.OnDrawListener {

    void onDraw();
}
