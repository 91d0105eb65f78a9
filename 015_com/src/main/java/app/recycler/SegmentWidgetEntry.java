package app.recycler;

import com.solvavo.api.ui.ou;
import com.solvavo.vm.LuaTable;

/**
 * Holds a row's widget with its value and info tables; the owner argument is not kept.
 */
class SegmentWidgetEntry {
    ou widget;
    LuaTable infoTable;
    LuaTable valueTable;

    SegmentWidgetEntry(SegmentedWidgetController owner,
                       ou widget,
                       LuaTable valueTable,
                       LuaTable info) {
        this.widget = widget;
        this.valueTable = valueTable;
        this.infoTable = info;
    }
}
