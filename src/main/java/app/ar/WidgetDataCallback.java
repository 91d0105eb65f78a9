/*
 * A callback that hands a widget and its user data table to the implementer.
 */
package app.ar;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public interface WidgetDataCallback {
    void onData(LuaWidget widget, LuaTable widgetUserData);
}
