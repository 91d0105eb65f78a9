package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
* Callback invoked with a widget and a table of its widget data.
*/
public interface WidgetTableCallback  {

    /**
     * Receives the widget together with the table captured for it.
     */
    void invoke(LuaWidget widget, LuaTable widgetTableSnapShot);
}
