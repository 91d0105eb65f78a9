package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class AnimateWidgetTask implements Runnable {
    final LuaForm this$0;
    final LuaWidget val$widget;
    private Object animParams;

    AnimateWidgetTask(final LuaForm this$0, final LuaWidget val$widget, final Object animParams) {
        this.this$0 = this$0;
        this.val$widget = val$widget;
        this.animParams = animParams;
    }

    @Override
    public final void run() {
        final int indexOfWidget;
        // A widget not found in the form (-1) still animates but is not recorded in
        // animatingWidgets.
        if ((indexOfWidget = this.this$0.indexOfWidget(this.val$widget)) != -1) {
            this.this$0.animatedWidgetIndices.add(indexOfWidget);
        }
        this.val$widget.setAnimationNow((LuaTable) this.animParams, new WidgetAnimationEndListener(this));
    }
}
