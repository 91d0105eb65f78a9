package com.solvavo.api.ui;

/**
 * Receives the size a view would take without constraints (used for view-event tracking).
 */
public interface MeasureListener {
    /**
     * Width comes first, then height; both are the size measured without constraints.
     */
    void onMeasured(int width, int height);
}
