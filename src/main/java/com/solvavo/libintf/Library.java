package com.solvavo.libintf;

import com.solvavo.vm.LuaError;

/**
 * A native library that scripts call: method i of getMethods() runs through execute(i, args).
 */
public interface Library {
	String getNameSpace();

	String[] getMethods();

	Object[] execute(int index, Object[] args);

	/** Runs the method of that name: its index in getMethods() goes to execute(int, args). */
	default Object[] execute(String name, Object[] args) {
		String[] methods = getMethods();
		// A null list and null entries are skipped. The first match wins, so a later duplicate
		// name never runs.
		for (int i = 0; methods != null && i < methods.length; i++) {
			if (methods[i] != null && methods[i].equals(name)) {
				return execute(i, args);
			}
		}
		// This constructor takes the message first and the code second.
		throw new LuaError("No such method: " + getNameSpace() + "." + name, 108);
	}
}
