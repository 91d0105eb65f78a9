package com.solvavo.api.ui;

/**
 * Told when a wrapping selection reaches an edge: true for the start edge, false for the end edge.
 */
public interface EdgeListener {

    void onEdgeReached(boolean start);
}
