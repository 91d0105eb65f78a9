/*
 * Section record that adds a template widget to SegmentGroup. Each constructor delegates to the
 * matching SegmentGroup constructor. Only the five-argument one sets templateWidget.
 */
package app.recycler;

import com.solvavo.api.ui.ContainerWidget;
import app.segment.RecyclerSegUI;
import com.solvavo.vm.LuaTable;

final class SegmentGroupEntry extends SegmentGroup {
    ContainerWidget templateWidget;

    public SegmentGroupEntry(RecyclerSegUI spec) {
        super(spec);
    }

    public SegmentGroupEntry(RecyclerSegUI spec, String key,
                             LuaTable table) {
        super(spec, key, table);
    }

    /**
     * infoTable ends up in SegmentGroup.table and valueTable in SegmentGroup.valueTable.
     */
    SegmentGroupEntry(RecyclerSegUI spec,
                      ContainerWidget widget,
                      ContainerWidget templateWidget,
                      LuaTable valueTable,
                      LuaTable infoTable) {
        super(spec, widget, valueTable, infoTable);
        this.templateWidget = templateWidget;
    }
}
