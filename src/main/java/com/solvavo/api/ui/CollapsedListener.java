/*
 * Callback that KonyBottomSheetDialog calls when its sheet becomes collapsed.
 */
package com.solvavo.api.ui;

public interface CollapsedListener {
    void onCollapsed();
}
