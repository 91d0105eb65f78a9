/*
 * Pre-draw listener that starts the owner widget's animation from animationTable once the widget
 * has a live view, then unregisters itself.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

import support.AnimationCallback;

final class WidgetPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final LuaWidgetPreDrawOwner widgetOwner;

    WidgetPreDrawListener(LuaWidgetPreDrawOwner widgetOwner) {
        this.widgetOwner = widgetOwner;
    }

    public final boolean onPreDraw() {
        // No live view yet, so drawing goes on and the listener stays registered to retry.
        if (this.widgetOwner.widget.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return true;
        }
        // When the animation ends, a false visible flag hides the widget if it still has a live
        // view, so the hide waits until the animation has played.
        this.widgetOwner.widget.setAnimationNow((LuaTable) this.widgetOwner.animationTable, new AnimationCallback() {
            private WidgetPreDrawListener preDrawListener;

            {
                this.preDrawListener = WidgetPreDrawListener.this;
            }

            public final void onAnimationEnd() {
                if (this.preDrawListener.widgetOwner.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE && !this.preDrawListener.widgetOwner.visible) {
                    this.preDrawListener.widgetOwner.widget.setVisibility(this.preDrawListener.widgetOwner.visible);
                }
            }
        });
        // Removing the listener makes the animation start only once; if the state is no longer
        // RESTORE, the listener stays and runs again.
        if (this.widgetOwner.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.widgetOwner.widget.getWidget().getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Returning false cancels this drawing pass.
        return false;
    }
}
