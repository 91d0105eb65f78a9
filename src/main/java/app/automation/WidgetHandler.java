/*
 * Single-method callback that receives a LuaWidget and a LuaTable.
 */
package app.automation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public interface WidgetHandler {
	void apply (LuaWidget widget, LuaTable table);
}
