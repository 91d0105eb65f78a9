/*
 * Per-row record kept in a section's entries Vector, holding its container widget, info table and
 * value table. WidgetDataSetter writes changed widget values into valueTable, and the owner
 * argument is not kept.
 */
package app.recycler;

import com.solvavo.api.ui.ContainerWidget;
import app.segment.RecyclerSegUI;
import com.solvavo.vm.LuaTable;

class SegmentWidgetEntry {
    ContainerWidget widget;
    LuaTable infoTable;
    LuaTable valueTable;

    SegmentWidgetEntry(RecyclerSegUI owner,
                       ContainerWidget widget,
                       LuaTable valueTable,
                       LuaTable info) {
        this.widget = widget;
        this.valueTable = valueTable;
        this.infoTable = info;
    }
}
