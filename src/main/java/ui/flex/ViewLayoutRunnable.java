package ui.flex;

import app.animation.FlexNativeView;

/**
 * Posted to request layout of a flex row after binding. The view must be a FlexNativeView; the
 * adapter is not kept.
 */
final class ViewLayoutRunnable implements Runnable {

    private Object view;

    ViewLayoutRunnable(LuaSegAdapter luaSegAdapter, Object rowView) {
       view = rowView;
    }

    public final void run() {
       ((FlexNativeView)view).requestLayout();
    }
}
