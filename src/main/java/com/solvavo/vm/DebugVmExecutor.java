package com.solvavo.vm;

import java.util.Hashtable;

/**
 * The executor used while LuaRuntime.debugMode is set. Calls are reported through
 * LuaRuntime.debugger, which VmExecutor already consults.
 */
public class DebugVmExecutor extends VmExecutor {

	/**
	 * This class adds no behaviour; both constructors only pass their arguments through to
	 * VmExecutor.
	 */
	public DebugVmExecutor(LuaThread state) {
		super(state);
	}

	public DebugVmExecutor(LuaThread state, Hashtable globals) {
		super(state, globals);
	}
}
