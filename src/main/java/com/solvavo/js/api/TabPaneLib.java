package com.solvavo.js.api;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TabPane;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * The voltmx.ui.TabPane class (registry key "TabPane"): new voltmx.ui.TabPane(basic, layout, psp);
 * tabPane.addTab(tabId, tabName, image, widget) adds a tab whose page is the widget.
 */
public final class TabPaneLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }

    @Override
    public Object createInstance(Object[] args) {
        return new TabPane(WidgetLib.properties(args, "TabPane"), WidgetLib.table(args, 1), WidgetLib.table(args, 2));
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof TabPane)) {
            throw new LuaError(101, "Error", "TabPane." + name + " needs a TabPane");
        }
        TabPane pane = (TabPane) args[0];
        // intern() makes the == test against the literal compare contents, since literals are
        // interned; a name built at run time would otherwise never match.
        if (name.intern() == "addTab") {
            if (args.length < 5 || !(args[1] instanceof String) || !(args[4] instanceof LuaWidget)) {
                throw new LuaError(101, "Error", "TabPane.addTab needs a tab id, a tab name, an image and a widget");
            }
            Object title = args[2];
            // JS null, JS undefined and Lua nil all reach addTab as a Java null image.
            Object image = args[3] == JSNull.jsNull || args[3] == JSUndefined.jsUndefined || args[3] == LuaNil.nil ? null : args[3];
            // Only the id and the widget are type-checked; a title that is not a string becomes an
            // empty tab name rather than an error.
            pane.addTab((String) args[1], title instanceof String ? (String) title : "", image, (LuaWidget) args[4]);
            return null;
        }
        throw new LuaError(108, "Error", "No such method: TabPane." + name);
    }
}
