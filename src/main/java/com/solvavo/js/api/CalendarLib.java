package com.solvavo.js.api;

import com.solvavo.api.ui.WidgetStates;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * The voltmx.ui.Calendar class (registry key "Calendar"): new voltmx.ui.Calendar(basic, layout, psp)
 * makes the Calendar model (api.ui.WidgetStates, view 035 CalendarWidget). Its methods are the ones
 * every widget answers (WidgetLib: setVisibility, setEnabled, setFocus).
 */
public final class CalendarLib extends JSLibrary {
    private static final WidgetLib WIDGET_METHODS = new WidgetLib();

    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }

    @Override
    public Object createInstance(Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid parameters for voltmx.ui.Calendar: a table of properties is needed");
        }
        LuaTable layout = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null;
        LuaTable psp = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
        return new WidgetStates((LuaTable) args[0], layout, psp);
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        return WIDGET_METHODS.execute(name, args);
    }
}
