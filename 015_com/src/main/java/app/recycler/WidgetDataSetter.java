/*
 * Stores a widget's new Lua value in the data of the row that widget belongs to. setWidgetData
 * registers the item's view with the adapter and reads back its tracked position. It then puts the
 * table under the item's key in the matching SegmentWidgetEntry's valueTable. SegmentKind owners
 * find the row through resolveRowPosition, while other owners use the RowTag on the view. A row
 * index past the end of its section's entries is skipped.
 */
package app.recycler;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ou;
import com.solvavo.api.ui.ws;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class WidgetDataSetter implements WidgetDataListener {
    private SegmentedWidgetController owner;

    WidgetDataSetter(SegmentedWidgetController owners) {
        this.owner = owners;
    }

    /**
     * Widget events are ignored by this listener.
     */
    public final void onWidgetEvent(ws ws, String s) {
    }

    public final void setWidgetData(LuaWidget luaWidget, ItemContext itemContext, LuaTable luaTable) {
        final View widget = ((ou) itemContext.widget).getWidget();
        // The view must be tracked before getTrackedPosition is read, otherwise the position
        // belongs to a previously tracked view.
        this.owner.adapter.trackChildView(widget);
        Object o = itemContext.key;
        LuaTable luaTable2 = luaTable;
        Object o2 = o;
        View view = widget;
        WidgetDataSetter widgetDataSetter = this;
        final int child = widgetDataSetter.owner.adapter.getTrackedPosition();
        final int[] calculateRowRowIndex;
        // resolveRowPosition yields {row, section} or null; on null the owner's current indices
        // stay as they were.
        if ((calculateRowRowIndex = widgetDataSetter.owner.resolveRowPosition(child)) != null) {
            widgetDataSetter.owner.rowIndex = calculateRowRowIndex[0];
            widgetDataSetter.owner.sectionIndex = calculateRowRowIndex[1];
            if (widgetDataSetter.owner instanceof SegmentKind) {
                final Vector entries = ((SegmentGroup) widgetDataSetter.owner.sections.get(widgetDataSetter.owner.sectionIndex)).entries;
                // Guards the lookup: with 5 entries, row 5 is out of range and nothing is written.
                if (widgetDataSetter.owner.rowIndex < entries.size()) {
                    ((SegmentWidgetEntry) entries.get(widgetDataSetter.owner.rowIndex)).valueTable.setTable(o2, luaTable2);
                }
            }
        }
        RowTag rowTag;
        // Other owners use the RowTag attached to the view instead; a view without a tag is left
        // alone.
        if (!(widgetDataSetter.owner instanceof SegmentKind) && (rowTag = (RowTag) view.getTag()) != null) {
            final Vector entries2 = ((SegmentGroup) widgetDataSetter.owner.sections.get(rowTag.sectionIndex)).entries;

            if (rowTag.rowIndex < entries2.size()) {
                ((SegmentWidgetEntry) entries2.get(rowTag.rowIndex)).valueTable.setTable(o2, luaTable2);
            }
        }
    }
}
