/*
 * Holds an animator widget, a background, a renderer skin and a visibility flag. cleanup drops the
 * background, then cleans up and drops the animator.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

final class WidgetHolder {
    public LuaWidget animator;
    private Drawable background;
    public Skin renderer;
    public boolean visible;
    /** The widget's image view, whose image RefreshRunnable refreshes. */
    public WidgetBridge widget;

    WidgetHolder() {
    }

    public final void cleanup() {
        this.background = null;
        if (this.animator != null) {
            this.animator.cleanup();
        }
        this.animator = null;
    }
}
