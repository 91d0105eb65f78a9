package ui.flex;

/**
 * Posted to request layout of a flex row after binding. The view must be a FlexContainer; the
 * adapter is not kept.
 */
final class ViewLayoutRunnable implements Runnable {

    private Object view;

    ViewLayoutRunnable(LuaSegAdapter luaSegAdapter, Object rowView) {
       view = rowView;
    }

    public final void run() {
       ((FlexContainer)view).requestLayout();
    }
}
