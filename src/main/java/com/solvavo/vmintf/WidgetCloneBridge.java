package com.solvavo.vmintf;

import com.solvavo.vm.LuaTable;

/**
 * Links the JS objects of cloned widgets: each clone becomes a property, named by its id, of
 * the JS object of its parent widget.
 */
public final class WidgetCloneBridge {

	public void attachClones(Object widget, Object clones) {
		// This needs a VM to have been constructed first.
		KonyJavaScriptVM vm = KonyJavaScriptVM.current;
		NativeInstance parent = vm.wrap(widget);
		for (Object clone : (Iterable<?>) clones) {
			// A clone that is not a table, or whose id is not a string, is not linked.
			Object id = clone instanceof LuaTable ? ((LuaTable) clone).getTable("id") : null;
			if (id instanceof String) {
				parent.defineProperty((String) id, vm.wrap(clone), 0);
			}
		}
	}
}
