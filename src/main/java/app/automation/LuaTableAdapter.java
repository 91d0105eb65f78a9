/*
 * Contract for editing LuaTable-backed rows: adding, inserting, setting and removing items by
 * index or by section and row, and bulk replacing from Object arrays. It also reads back the rows
 * or a snapshot table.
 */
package app.automation;

import com.solvavo.vm.LuaTable;

public interface LuaTableAdapter {
    void addItem(int index, Object value);

    void addRow(LuaTable table, Object value);

    void appendRow(LuaTable table, Object value);

    /**
     * Unlike the other mutators, this one returns an int to the caller.
     */
    int appendValues(Object[] values);

    LuaTable getRows();

    LuaTable getSnapshot();

    void insertCell(LuaTable table, int section, int row, Object value);

    void insertRow(LuaTable table, int index, Object value);

    void removeAt(int index);

    void removeRow(LuaTable table, int index);

    void removeRowFrom(LuaTable table, int index);

    void removeValue(Object value);

    void replaceAll(Object[] values);

    void setAll(Object[] values);

    void setCell(LuaTable table, int section, int row, Object value);

    void setItem(int section, int row, Object value);

    void setRow(LuaTable table, int index, Object value);
}
