package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * 
 * Supplies a Lua table for the given context.
 * 
 */
public interface WidgetEventContext {

	/**
	 * The create flag comes from each caller; the table returned depends on the implementation.
	 */
	public LuaTable buildEventResult(Object ctx, boolean create);

}
