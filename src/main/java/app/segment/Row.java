package app.segment;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

public final class Row {

    // a section header's title (a String) or a row's data table
    Object data;
    /**
     * createHolder tests isHeader, then isFooter, then isSectionHeader, so the first flag that is set
     * decides.
     */
    public boolean isHeader, isFooter;
    /**
     * Plain section headers carry a String in data, and template ones carry a LuaTable.
     */
    boolean isSectionHeader;

    /**
     * Toggled by toggleSelection. In single selection, SegData.selectedItem names the row that
     * holds it.
     */
    boolean selected;

    int position;
    int rowIndex;
    // The row view type (the template it is built from), given to the adapter as viewType.
    int key;
    /**
     * Null for plain rows, which createHolder builds through the subclass factories.
     */
    ContainerWidget template;
    RowMetaInfo metaInfo;
    LuaTable accessibilityConfig;

    LuaTable rowData;
    LuaTable contextData;
    LuaTable fullData;

    View itemView;

    // what the segment keeps besides: which table setRowTable filled last and the row's animations
    int bindMode;
    Object rowAnimation;
    Object sectionAnimation;

    public Row() {}
}
