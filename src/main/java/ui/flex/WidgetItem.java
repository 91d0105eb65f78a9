package ui.flex;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * A row of a segment shown from its template (widget, made on first use), bound to the row's data
 * (sectionData); itemTag holds its skin, flags and selection indicator.
 */
final class WidgetItem {
    ItemTag itemTag;
    /**
     * Null until the row is first shown, so check it before use.
     */
    ContainerWidget widget;
    LuaTable accessibilityConfig;
    LuaTable sectionData;
    SegmentItem location;
}
