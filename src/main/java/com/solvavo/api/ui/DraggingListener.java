/*
 * Callback that KonyBottomSheetDialog calls when its sheet enters the dragging state.
 */
package com.solvavo.api.ui;

public interface DraggingListener {
    void onDragging();
}
