package app.segment;

import com.solvavo.vm.LuaTable;

// The segment's data calls from script: whole data, sections, rows by (row, section) and by flat index.
public interface SegDataSource {
    void setData(LuaTable data, Object widgetsMap);

    void addAll2(LuaTable data, Object widgetsMap);

    void addData(Object widgetsMap);

    /**
     * absoluteIndex counts rows across all sections as one flat list, unlike the (row, section)
     * calls below.
     */
    void addDataAt(LuaTable rowData, int absoluteIndex);

    void setDataAt(LuaTable rowData, int absoluteIndex);

    void removeAt(int absoluteIndex);

    void addSection(LuaTable sectionData, int sectionIndex, Object widgetsMap);

    void setSectionAt2(LuaTable section, int sectionIndex, Object widgetsMap);

    void removeSection(int sectionIndex, Object widgetsMap);

    void insertRow(LuaTable row, int rowIndex, int sectionIndex, Object widgetsMap);

    void setRow(LuaTable row, int rowIndex, int sectionIndex, Object widgetsMap);

    void removeRow(int rowIndex, int sectionIndex, Object widgetsMap);

    int removeRowsInRange2(Object[] args);

    void animateRows(Object[] args);

    /**
     * Both return a Lua table rather than an int.
     */
    LuaTable getFirstVisibleIndex();

    LuaTable getLastVisibleIndex();
}
