package com.solvavo.api.ui;

/**
 * A text input whose padding scales by a percentage of its base padding and whose scrolling can
 * be locked (when a parent scrolls instead).
 */
public interface ScalableInput {
    /**
     * A percentage of the base padding, so 100 leaves it unchanged.
     */
    void setScalePercent(int percent);

    void reapplyScale();

    void setScrollLocked(boolean locked);

    boolean isScrollLocked();
}
