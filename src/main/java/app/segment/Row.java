package app.segment;

import android.view.View;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

// One item of a segment: a data row, a section header, or a header/footer row given as a widget.
public final class Row {
    // the row's data table (widget id -> value)
    Object data;
    // view-type key: rows with the same template share one key
    int key;
    ContainerWidget template;
    public boolean isHeader;
    public boolean isFooter;
    boolean isSectionHeader;
    boolean selected;
    boolean active;
    LuaTable accessibilityConfig;
    RowMetaInfo metaInfo;
    View itemView;
    Object rowAnimation;
    Object sectionAnimation;
    // which slot the last setRowTable filled: 0 rowData, 1 contextData, 2 fullData
    int bindMode;
    LuaTable rowData;
    LuaTable contextData;
    LuaTable fullData;
    // text and accessibility description of a row drawn without a template
    Object text;
    Object description;
}
