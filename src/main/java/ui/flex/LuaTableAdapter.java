/*
 * Declares the editing surface of a LuaTable-backed adapter: row edits that take a LuaTable plus
 * positions and values, item edits addressed by int index, bulk set, append and replace from
 * Object arrays, and getters for the row and header tables. Among the editing methods only
 * appendAll returns a value, an int.
 */
package ui.flex;

import com.solvavo.vm.LuaTable;

public interface LuaTableAdapter {
    void appendRow(LuaTable p0, Object p1);
    
    void insertRowAt(LuaTable p0, int p1);
    
    void replaceRange(LuaTable p0, int p1, int p2, Object p3);
    
    void setRowAt(LuaTable p0, int p1, Object p2);
    
    void addItem(Object p0);
    
    void removeAt(int p0);
    
    void setValueAt(int p0, int p1, Object p2);
    
    void setItemAt(int p0, Object p1);
    
    void insertItem(LuaTable p0, Object p1);
    
    void moveRow(LuaTable p0, int p1);
    
    void updateRange(LuaTable p0, int p1, int p2, Object p3);
    
    void updateRow(LuaTable p0, int p1, Object p2);
    
    int appendAll(Object[] p0);
    
    LuaTable getRows();
    
    LuaTable getHeaders();
    
    void setAll(Object[] p0);
    
    void replaceAll(Object[] p0);
}
