/*
 * Per-slot record holding a skin, a selection flag, a widget to clean up and a background.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

final class WidgetSlot {
    public Skin layoutState;
    public boolean selected;
    public LuaWidget disposable;
    private Drawable background;

    /**
     * A second call finds no widget and only nulls fields.
     */
    public final void cleanup() {
        background = null;
        if (disposable != null) {
            disposable.cleanup();
        }
        disposable = null;
    }
}
