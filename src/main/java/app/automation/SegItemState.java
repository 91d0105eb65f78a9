/*
 * Per-item record of a list entry: its Lua data, view type, flags and attached views.
 * SegDataBinder casts data to LuaTable, and SegDataModel returns rowType as the view type.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

final class SegItemState {
    Object data;
    LuaTable headerTable;
    LuaTable dataTable;
    LuaTable footerTable;
    LuaTable templateTable;
    int rowType;
    boolean enabled;
    boolean visible;
    boolean checked;
    boolean focused;
    SegRowView rowView;
    View itemView;
    ContainerWidget widget;
    int position;

    public SegItemState() {
    }
}
