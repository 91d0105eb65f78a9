package com.solvavo.api.ui;

/**
 * A widget view whose padding follows a scale set by its container; reapplyScale redoes it after a change.
 */
public interface Scalable {
    /**
     * Tells the container whether its scale applies to this view.
     */
    boolean isSizeAdjustable();

    void reapplyScale();
}
