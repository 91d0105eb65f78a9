package automation;

import com.solvavo.vm.LuaTable;

/**
 * Turns a Java array (a widget path) into a Lua list table, which the script side receives as an array.
 */
public final class LuaTableUtil {

    private LuaTableUtil() {
    }

    public static LuaTable fromArray(Object[] values) {
        // Sized for the array up front. add appends in order, so values[0] becomes the first
        // element.
        LuaTable table = new LuaTable(values.length, 0);
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }
}
