package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The DataGrid widget model (type "DataGrid") over 020's DataGrid view. columnHeadersConfig lists the
 * columns ({columnID, columnHeaderText, columnType "text" or "image", columnWidthInPercentage,
 * columnOnClick}); data lists the rows, each a table of cell values by columnID. A tap on a column's
 * header calls its columnOnClick(grid, columnID).
 */
public class DataGridWidget extends LuaWidget {
    public static final String alternateRowSkinKey = "alternateRowSkin";
    public static final String gridLineColorKey = "gridLineColor";
    public static final String headerAlignKey = "headerAlign";
    public static final String headerSkinKey = "headerSkin";
    public static final String multiSelectKey = "multiSelect";
    public static final String rowAlignKey = "rowAlign";
    public static final String rowFocusSkinKey = "rowFocusSkin";
    public static final String rowSkinKey = "rowSkin";
    public static final String showColumnHeadersKey = "showColumnHeaders";
    public static final String columnHeadersConfigKey = "columnHeadersConfig";
    public static final String dataKey = "data";

    /**
     * The basic config keys handed to initModel.
     */
    private static final String[] BASIC_KEYS = {columnHeadersConfigKey, dataKey, showColumnHeadersKey};

    private transient DataGrid grid;
    private transient DataGrid.Header header;

    public DataGridWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, basicConfig.map.size(), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before getWidget builds the grid, a value is only stored; getWidget applies the stored
        // values when it builds.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        // The grid must exist first, since applyProperty returns at once while grid is null.
        grid = new DataGrid(KonyMain.getActContext());
        grid.initialize();
        // Set before the first applyProperty, so later setTable calls reach the view.
        widgetState = KONY_WIDGET_RESTORE;
        // Applying the columns also applies data, so one call shows both header and rows.
        applyProperty(columnHeadersConfigKey, super.getTable(columnHeadersConfigKey));
        widgetView = grid;
        // Flex layout is applied only once widgetView holds the grid.
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(grid);
        }
        return widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (grid == null) {
            return;
        }
        // Interned so that == matches the key constants, which are literals and so interned too. A
        // key that is not a String throws ClassCastException.
        String k = ((String) key).intern();
        if (k == columnHeadersConfigKey) {
            // New columns replace the header and every row, so data is applied again below against
            // the new header.
            grid.removeAllViews();
            header = grid.new Header();
            // A value that is not a table gives a header with no columns; entries that are not
            // tables are skipped.
            for (Object entry : value instanceof LuaTable ? ((LuaTable) value).list : new java.util.Vector()) {
                if (entry instanceof LuaTable) {
                    header.addColumn(createColumn((LuaTable) entry));
                }
            }
            // Headers show unless showColumnHeaders is exactly Boolean.FALSE; nil or any other
            // value shows them.
            header.setVisible(!Boolean.FALSE.equals(super.getTable(showColumnHeadersKey)));
            grid.setHeader(header);
            applyProperty(dataKey, super.getTable(dataKey));
        } else if (k == dataKey) {
            // Every row is rebuilt on each change, and each row is tied to the header current at
            // that moment.
            grid.clearRows();
            for (Object entry : value instanceof LuaTable ? ((LuaTable) value).list : new java.util.Vector()) {
                if (entry instanceof LuaTable) {
                    DataGrid.Row row = grid.new Row(header);
                    for (Object cell : ((LuaTable) entry).map.keySet()) {
                        // Cell keys and values are both turned into text by String.valueOf.
                        row.setAttribute(String.valueOf(cell), String.valueOf(((LuaTable) entry).getTable(cell)));
                    }
                    grid.addRow(row);
                }
            }
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            // Visible unless the value is exactly Boolean.FALSE.
            grid.setGridVisibility(toVisibility(!Boolean.FALSE.equals(value)));
        } else if (k == showColumnHeadersKey && header != null) {
            header.setVisible(!Boolean.FALSE.equals(value));
        } else {
            super.applyProperty(key, value);
        }
    }

    /** One column from its config; its header reports a tap to columnOnClick when that is given. */
    private DataGrid.Column createColumn(LuaTable config) {
        // Only columnType "image" makes image cells; any other value, or none at all, makes label
        // cells.
        DataGrid.Column column = grid.new Column("image".equals(config.getTable("columnType"))
                ? DataGrid.CellType.TYPE_IMAGE : DataGrid.CellType.TYPE_LABEL);
        final Object id = config.getTable("columnID");
        column.setKey(String.valueOf(id));
        Object text = config.getTable("columnHeaderText");
        // A missing header text gives an empty title rather than the text of nil.
        column.setTitle(text != LuaNil.nil ? String.valueOf(text) : "");
        Object width = config.getTable("columnWidthInPercentage");
        // A width that is not a number gives 0, and a fraction is cut off (33.9 becomes 33).
        column.setWidth(width instanceof Number ? ((Number) width).intValue() : 0);
        column.setGravity(Gravity.CENTER);
        final Object onClick = config.getTable("columnOnClick");
        if (onClick instanceof Function) {
            column.listener = new DataGrid.ColumnClickListener() {
                // The key passed in is ignored. The callback gets the config's own columnID
                // object, so a numeric ID stays a number.
                public void onColumnClick(String key) {
                    ((Function) onClick).executeAsync(new Object[]{DataGridWidget.this, id});
                }
            };
        }
        return column;
    }

    @Override
    public void cleanup() {
        // After cleanup, applyProperty does nothing until getWidget builds a new grid.
        grid = null;
        header = null;
        super.cleanup();
    }

    @Override
    public String getType() {
        return "DataGrid";
    }

    @Override
    public Hashtable getProperties() {
        // Only the two table-valued keys are listed.
        Hashtable properties = new Hashtable();
        properties.put(columnHeadersConfigKey, "table");
        properties.put(dataKey, "table");
        return properties;
    }

    @Override
    public void setFocus() {
        if (grid != null) {
            grid.requestFocus();
        }
    }

    @Override
    public String toString() {
        return "LuaDataGrid: " + super.getTable(ATTR_WIDGET_ID);
    }
}
