package app.automation;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

final class ListItem {

    Object data;
    /**
     * createHolder tests isHeader, then isFooter, then isCell, so the first flag that is set
     * decides.
     */
    boolean isHeader, isFooter, isCell;

    boolean isSelected;

    int position;
    int rowIndex;
    // The row view type (the template it is built from), given to the adapter as viewType.
    int type;
    ContainerWidget widget;
    WidgetProps styleInfo;
    LuaTable accessibilityConfig;

    LuaTable dataTable;
    LuaTable styleTable;
    LuaTable extraTable;

    View itemView;

    public ListItem() {}
}
