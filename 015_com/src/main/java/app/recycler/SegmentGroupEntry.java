package app.recycler;

import com.solvavo.api.ui.ou;
import com.solvavo.vm.LuaTable;

/**
 * Section entry that also keeps a template widget; only the last constructor sets it, the others
 * leave it null.
 */
final class SegmentGroupEntry extends SegmentGroup {
    ou templateWidget;

    public SegmentGroupEntry(SegmentWidgetSpec spec) {
        super(spec);
    }

    public SegmentGroupEntry(SegmentWidgetSpec spec, String key,
                             LuaTable table) {
        super(spec, key, table);
    }

    SegmentGroupEntry(SegmentWidgetSpec spec,
                      ou widget,
                      ou templateWidget,
                      LuaTable valueTable,
                      LuaTable infoTable) {
        super(spec, widget, valueTable, infoTable);
        this.templateWidget = templateWidget;
    }
}
