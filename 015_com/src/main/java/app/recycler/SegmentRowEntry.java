package app.recycler;

import com.solvavo.api.ui.ou;
import com.solvavo.vm.LuaTable;

/**
 * Row entry that also keeps the template widget the row's widget was built from.
 */
final class SegmentRowEntry extends SegmentWidgetEntry {
    ou templateWidget;

    SegmentRowEntry(SegmentWidgetSpec spec,
                    ou widget,
                    ou templateWidget,
                    LuaTable valueTable,
                    LuaTable infoTable) {
        super(spec, widget, valueTable, infoTable);
        this.templateWidget = templateWidget;
    }
}
