package ui.flex;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * A row of a segment without a per-row template state: kind 0 is a plain text row (text), any other
 * kind a row of the template stateData, bound to the row's data (sectionData).
 */
final class TextItem {
    /**
     * Picks which fields apply: 0 reads text, any other kind reads stateData with sectionData.
     */
    int kind;
    String text;
    LuaTable accessibilityConfig;
    LuaTable sectionData;
    ContainerWidget stateData;
    SegmentItem location;
}
