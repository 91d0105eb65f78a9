/*
 * Callback with one method, fill, taking a raw HashMap and a LuaTable.
 */
package app.automation;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;

public interface TableCallback {

    void fill(HashMap map, LuaTable table);
}
