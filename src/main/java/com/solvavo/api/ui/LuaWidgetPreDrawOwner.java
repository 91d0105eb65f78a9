package com.solvavo.api.ui;

/**
 * A visibility change that runs an animation (LuaWidget.setVisibility(visible, animation)): the
 * widget shows at once, its WidgetPreDrawListener starts the animation just before the view next
 * draws, and a widget being hidden hides when the animation ends.
 */
final class LuaWidgetPreDrawOwner {
    final LuaWidget widget;
    final Object animationTable;
    final boolean visible;

    LuaWidgetPreDrawOwner(LuaWidget widget, Object animationTable, boolean visible) {
        this.widget = widget;
        this.animationTable = animationTable;
        this.visible = visible;
    }

    /**
     * A widget being shown becomes visible at once; one being hidden stays visible until the
     * animation ends.
     */
    void start() {
        if (visible) {
            widget.setVisibility(true);
        }
        // The listener starts the animation just before the next draw, and requestLayout forces
        // that pass even when nothing else changed.
        widget.getWidget().getViewTreeObserver().addOnPreDrawListener(new WidgetPreDrawListener(this));
        widget.getWidget().requestLayout();
    }
}
