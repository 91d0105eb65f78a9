package com.solvavo.api.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class PreDrawAnimationTask implements Runnable {
    final LuaForm form;
    final LuaWidget widget;
    final Object animParams;
    private int position;

    PreDrawAnimationTask(final LuaForm form, final LuaWidget widget, int position, final Object animParams) {
        this.form = form;
        this.widget = widget;
        this.position = position;
        this.animParams = animParams;
    }

    @Override
    public final void run() {
        // A form in backup state gets no animation; the check repeats inside the pre-draw listener
        // because the state can change before drawing.
        if (this.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        this.form.prepareWidgetAnimation(this.widget, position);
        // Below API 11 the animation starts immediately, without waiting for a draw pass.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
            this.widget.setAnimationNow((LuaTable) this.animParams, null);
            return;
        }
        // Start the animation once the view tree is about to be drawn.
        this.form.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                if (PreDrawAnimationTask.this.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
                    // Drawing goes on; the listener stays registered while the form is backed up,
                    // and the animation waits for the pre-draw after the form is restored.
                    return true;
                }
                PreDrawAnimationTask.this.widget.setAnimationNow((LuaTable) PreDrawAnimationTask.this.animParams, null);
                PreDrawAnimationTask.this.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }
}
