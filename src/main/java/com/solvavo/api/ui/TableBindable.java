package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/** A view that takes a state table (per-state text and skins) from its model. */
public interface TableBindable {
    /**
     * The view reads its per-state text and skins from the given table.
     */
    void applyStateTable(LuaTable table);
}
