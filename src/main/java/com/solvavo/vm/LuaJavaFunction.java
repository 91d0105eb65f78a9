package com.solvavo.vm;

import com.solvavo.libintf.Library;

/**
 * The body of a Function that calls method methodIndex of an index-style library.
 */
public class LuaJavaFunction {
	public Library javaClass;
	public int methodIndex;

	public LuaJavaFunction(Library javaClass, int methodIndex) {
		this.javaClass = javaClass;
		this.methodIndex = methodIndex;
	}

	public Object[] execute(Object[] params) {
		// The library picks the method by index, and the indices follow the order of its
		// getMethods, as LuaLoader.bind assigns them.
		return javaClass.execute(methodIndex, params);
	}
}
