/*
 * Builds the Lua table that tells script code which row and section a widget sits in. a() returns
 * an empty table when no adapter is attached, when lf() is false or when no row resolves.
 * Otherwise buildRowTable fills rowIndex and sectionIndex, both offset by one via IndexUtils, plus
 * widgetInfo. a() then gives the widget a JS object clone if it lacks one.
 */
package app.recycler;

import android.view.View;

import com.solvavo.api.ui.ou;
import com.solvavo.api.ui.xm;
import com.solvavo.vm.LuaTable;

class WidgetTableProvider implements xm {
    private SegmentedWidgetController owner;


    WidgetTableProvider(SegmentedWidgetController owner) {
        this.owner = owner;
    }

    public final LuaTable a(ou ou, boolean b) {
        if (this.owner.adapter == null) {
            return new LuaTable();
        }
        LuaTable row = null;
        ou ou2 = ou;
        if (ou.lf()) {
            final View widget = ou2.getWidget();
            // The view is registered with the adapter only when lg() holds, so otherwise the
            // position read next comes from whatever view was tracked last.
            if (ou2.lg()) {
                this.owner.adapter.trackView(widget);
            }
            row = buildRowTable(widget, ou);
        }
        if (row == null) {
            return new LuaTable();
        }
        if (!ou2.isJsObjectCloneCreated()) {
            IndexUtils.createJsObjectClone(ou2, owner);
        }
        return row;
    }

    /**
     * Also records the resolved indices on the owner as a side effect, so later reads of
     * owner.rowIndex see the last queried row.
     */
    protected LuaTable buildRowTable(final View view, ou ou) {
        LuaTable row = null;
        final int child = this.owner.adapter.getTrackedPosition();
        final int[] calculateRowRowIndex;
        if ((calculateRowRowIndex = this.owner.resolveRowPosition(child)) != null) {
            this.owner.rowIndex = calculateRowRowIndex[0];
            this.owner.sectionIndex = calculateRowRowIndex[1];
            row = new LuaTable();
            row.setTable("rowIndex", new Double(IndexUtils.offsetIndex(calculateRowRowIndex[0], 1)));
            row.setTable("sectionIndex", new Double(IndexUtils.offsetIndex(calculateRowRowIndex[1], 1)));
            row.setTable("widgetInfo", this.owner);
        }
        return row;
    }

}
