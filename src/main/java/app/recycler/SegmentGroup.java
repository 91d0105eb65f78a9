/*
 * Record for one section: a key or container widget, its Lua tables and the Vector of row entries.
 * None of the constructors sets entries, and the owner argument is never stored.
 */
package app.recycler;

import com.solvavo.api.ui.ContainerWidget;
import app.segment.RecyclerSegUI;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

class SegmentGroup {
    String key;
    ContainerWidget widget;
    LuaTable table;
    LuaTable valueTable;
    /**
     * WidgetDataSetter casts each element to SegmentWidgetEntry and indexes it by row.
     */
    Vector entries;

    SegmentGroup(RecyclerSegUI owner) {
        //empty
    }

    SegmentGroup(RecyclerSegUI owner, String key, LuaTable table) {
        this.key = key;
        this.table = table;
    }

    public SegmentGroup(RecyclerSegUI owner, ContainerWidget widget, LuaTable valueTable, LuaTable table) {
        this.widget = widget;
        this.valueTable = valueTable;
        this.table = table;
    }


}
