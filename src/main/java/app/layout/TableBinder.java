/*
 * Declares row and cell editing for a data table. Calls that take a table argument act on that
 * table, while appendValue, removeAt, setValueAt and setValue take none and work on state the
 * implementer keeps. getTableA and getTableB hand back two tables held by the implementer.
 */
package app.layout;

public interface TableBinder {
    void insertRow(com.solvavo.vm.LuaTable dataTable, Object row);

    void removeRow(com.solvavo.vm.LuaTable dataTable, int index);

    void setCell(com.solvavo.vm.LuaTable dataTable, int row, int col, Object value);

    void setRow(com.solvavo.vm.LuaTable dataTable, int row, Object rowData);

    void appendValue(Object value);

    void removeAt(int index);

    void setValueAt(int row, int col, Object value);

    void setValue(int index, Object value);

    void appendRow(com.solvavo.vm.LuaTable dataTable, Object row);

    void getRow(com.solvavo.vm.LuaTable dataTable, int index);

    void updateCell(com.solvavo.vm.LuaTable dataTable, int row, int col, Object value);

    void updateRow(com.solvavo.vm.LuaTable dataTable, int row, Object rowData);

    int addAll(Object[] a);

    com.solvavo.vm.LuaTable getTableA();

    com.solvavo.vm.LuaTable getTableB();

    void replaceAll(Object[] a);

    void clearValues(Object[] a);
}
