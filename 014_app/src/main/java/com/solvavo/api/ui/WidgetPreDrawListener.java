/*
 * Pre-draw hook that starts the owner's stored animation once its widget has a live view, then
 * removes itself from the view tree observer.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

final class WidgetPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Supplies the widget, the animation table and the target visibility.
     */
    final WidgetDrawHandler owner;

    WidgetPreDrawListener(WidgetDrawHandler owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {
        // The widget has no live view yet, so this frame draws and the animation is retried on the
        // next pre-draw.
        if (owner.widget.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return true;
        }
        // After the animation ends, the widget is hidden only when the target is invisible and the
        // widget is still live.
        owner.widget.setAnimationNow((LuaTable) owner.animationTable, new app.automation.AnimationEndListener() {
            private WidgetPreDrawListener listener;
            {
                listener = WidgetPreDrawListener.this;
            }

            @Override
            public final void onAnimationEnd() {
                if ((listener.owner.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) && !listener.owner.visible) {
                    listener.owner.widget.setVisibility(listener.owner.visible);
                }
            }
        });
        // Removed only when live; returning false cancels this frame so the next one draws the
        // animation's starting state.
        if (owner.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ViewTreeObserver viewTreeObserver;
            (viewTreeObserver = owner.widget.getWidget().getViewTreeObserver()).removeOnPreDrawListener(this);
        }
        return false;
    }
}
