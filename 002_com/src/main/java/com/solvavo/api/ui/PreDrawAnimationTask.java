package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class PreDrawAnimationTask implements Runnable {
    final LuaForm this$0;
    final LuaWidget val$widget;
    final Object val$animParams;
    private int position;

    PreDrawAnimationTask(final LuaForm this$0, final LuaWidget val$widget, int position, final Object val$animParams) {
        this.this$0 = this$0;
        this.val$widget = val$widget;
        this.position = position;
        this.val$animParams = val$animParams;
    }

    @Override
    public final void run() {
        // A form in backup state gets no animation; the check repeats inside the pre-draw listener
        // because the state can change before drawing.
        if (this.this$0.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        this.this$0.prepareWidgetAnimation(this.val$widget, position);
        // Below API 11 the animation starts immediately, without waiting for a draw pass.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
            this.val$widget.setAnimationNow((LuaTable) this.val$animParams, null);
            return;
        }
        // Start the animation once the view tree is about to be drawn.
        final ViewTreeObserver viewTreeObserver;
        (viewTreeObserver = this.this$0.rootView.getViewTreeObserver()).addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                if (PreDrawAnimationTask.this.this$0.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                    // Drawing goes on; the listener stays registered while the form is backed up,
                    // and the animation waits for the pre-draw after the form is restored.
                    return true;
                }
                PreDrawAnimationTask.this.val$widget.setAnimationNow((LuaTable) PreDrawAnimationTask.this.val$animParams, null);
                final ViewTreeObserver viewTreeObserver;
                (viewTreeObserver = PreDrawAnimationTask.this.this$0.rootView.getViewTreeObserver()).removeOnPreDrawListener(this);
                return false;
            }
        });
    }
}
