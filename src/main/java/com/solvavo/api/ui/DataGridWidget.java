package com.solvavo.api.ui;

/** The script property names of the DataGrid widget. */
public final class DataGridWidget {
    public static final String alternateRowSkinKey = "alternateRowSkin";
    public static final String gridLineColorKey = "gridLineColor";
    public static final String headerAlignKey = "headerAlign";
    public static final String headerSkinKey = "headerSkin";
    public static final String multiSelectKey = "multiSelect";
    public static final String rowAlignKey = "rowAlign";
    public static final String rowFocusSkinKey = "rowFocusSkin";
    public static final String rowSkinKey = "rowSkin";
    public static final String showColumnHeadersKey = "showColumnHeaders";

    private DataGridWidget() {
    }
}
