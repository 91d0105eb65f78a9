/*
 * Row record that extends SegmentWidgetEntry with a template widget, stored after the parent
 * constructor has set widget, valueTable and infoTable.
 */
package app.recycler;

import com.solvavo.api.ui.ContainerWidget;
import app.segment.RecyclerSegUI;
import com.solvavo.vm.LuaTable;

final class SegmentRowEntry extends SegmentWidgetEntry {
    ContainerWidget templateWidget;

    SegmentRowEntry(RecyclerSegUI spec,
                    ContainerWidget widget,
                    ContainerWidget templateWidget,
                    LuaTable valueTable,
                    LuaTable infoTable) {
        super(spec, widget, valueTable, infoTable);
        this.templateWidget = templateWidget;
    }
}
