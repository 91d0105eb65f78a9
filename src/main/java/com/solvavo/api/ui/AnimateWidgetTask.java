/*
 * Records the widget's index in the form's animated-widget list when the form holds it, then
 * starts the widget's animation; the end listener later removes it.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class AnimateWidgetTask implements Runnable {
    final LuaForm form;
    final LuaWidget widget;
    private Object animParams;

    AnimateWidgetTask(final LuaForm form, final LuaWidget widget, final Object animParams) {
        this.form = form;
        this.widget = widget;
        this.animParams = animParams;
    }

    @Override
    public final void run() {
        final int indexOfWidget;
        // indexOfWidget gives -1 for a widget the form lacks; then nothing is recorded, but the
        // animation still starts.
        if ((indexOfWidget = this.form.indexOfWidget(this.widget)) != -1) {
            this.form.animatedWidgetIndices.add(indexOfWidget);
        }
        this.widget.setAnimationNow((LuaTable) this.animParams, new WidgetAnimationEndListener(this));
    }
}
