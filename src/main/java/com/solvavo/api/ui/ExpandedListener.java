/*
 * Callback that KonyBottomSheetDialog calls when its sheet becomes fully expanded.
 */
package com.solvavo.api.ui;

public interface ExpandedListener {
    void onExpanded();
}
