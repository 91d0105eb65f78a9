/*
 * Runnable that prepares a widget on its form at the given index and then starts the widget's
 * animation. It does nothing while the form is in backup state. Below SDK level 11 it animates at
 * once; otherwise it waits for the root view's next pre-draw pass.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class PreDrawAnimationTask implements Runnable {
    final LuaForm controller;
    final LuaWidget widget;
    final Object animParams;
    private int index;

    PreDrawAnimationTask(LuaForm controller, LuaWidget widget, int visIndex, Object animParams) {
        this.controller = controller;
        this.widget = widget;
        this.index = visIndex;
        this.animParams = animParams;
    }

    @Override
    public final void run() {
        if (this.controller.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            this.controller.prepareWidgetAnimation(widget, index);
            // Level 11 itself is not below 11, so it takes the pre-draw path.
            if (KonyMain.mSDKVersion < 11) {
                this.widget.setAnimationNow((LuaTable) this.animParams, null);
                return;
            }
            this.controller.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public final boolean onPreDraw() {
                    // Returning true lets this frame draw; the listener stays registered and tries
                    // again on a later pre-draw.
                    if (controller.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                        return true;
                    }
                    widget.setAnimationNow((LuaTable) animParams, null);
                    // The listener is removed after the first start so the animation runs only
                    // once, and returning false cancels the draw of that one frame.
                    controller.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }

            });
        }
    }
}
