package com.solvavo.api.ui;

/**
 * A view whose padding is scaled by a percentage and can be applied again with the last one
 * (CheckGroup, the calendar's padding layout).
 */
public interface PaddingScalable {
    /**
     * Applies the last percentage again rather than taking a new one.
     */
    void reapplyPadding();
}
