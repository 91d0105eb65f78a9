/*
 * Runnable that passes the stored data to RecyclerSegUI.setData, turning LuaNil into null; any
 * other non-null value must be a LuaTable or the cast fails.
 */
package app.recycler;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.segment.RecyclerSegUI;

final class DataUpdater implements Runnable {
    private Object data;
    private RecyclerSegUI owner;

    DataUpdater(RecyclerSegUI owner, Object data) {
        this.owner = owner;
        this.data = data;
    }

    public final void run() {
        owner.setData(data != LuaNil.nil ? (LuaTable) data
                : null, null);
    }
}
