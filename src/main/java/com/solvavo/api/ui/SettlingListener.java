/*
 * Callback that KonyBottomSheetDialog calls when its sheet enters the settling state.
 */
package com.solvavo.api.ui;

public interface SettlingListener {
    void onSettling();
}
