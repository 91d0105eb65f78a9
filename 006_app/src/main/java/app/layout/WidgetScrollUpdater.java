/*
 * On each scroll, asks the form to raise the on-screen scroll location of every widget in its
 * scroll list, in list order.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class WidgetScrollUpdater implements ScrollListener {

    private WidgetForm form;

    WidgetScrollUpdater(WidgetForm form) {
        this.form = form;
    }

    @Override
    public final void onScroll() {
        for(int i = 0, size = form.scrollWidgets.size(); i < size; ++i) {
            LuaWidget widget = (LuaWidget) form.scrollWidgets.get(i);
            form.raiseWidgetScrollLocationOnScreen(widget);
        }
    }

}
