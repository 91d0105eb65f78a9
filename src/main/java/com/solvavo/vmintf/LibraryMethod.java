package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * A library method seen from JS. Index-style libraries get execute(index, args), name-style ones
 * execute(name, args); an instance method passes the Java object of `this` first.
 */
final class LibraryMethod extends BaseFunction {
	/** The name Rhino calls, with (name, [args]), for a method that an object lacks. */
	static final String NO_SUCH_METHOD = "__noSuchMethod__";
	private final KonyJavaScriptVM vm;
	private final Library library;
	private final String name;
	private final int index;
	private final boolean onInstance;

	LibraryMethod(KonyJavaScriptVM vm, Library library, String name, int index, boolean onInstance) {
		this.vm = vm;
		this.library = library;
		this.name = name;
		this.index = index;
		this.onInstance = onInstance;
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		String method = name;
		if (NO_SUCH_METHOD.equals(name)) {
			method = (String) args[0];
			args = cx.getElements((Scriptable) args[1]);
		}
		int first = onInstance ? 1 : 0;
		Object[] javaArgs = new Object[args.length + first];
		if (onInstance) {
			javaArgs[0] = JSValues.toJava(vm, thisObj);
		}
		for (int i = 0; i < args.length; i++) {
			javaArgs[i + first] = JSValues.toJava(vm, args[i]);
		}
		Object[] results;
		try {
			results = library instanceof JSLibrary || index < 0 ? library.execute(method, javaArgs) : library.execute(index, javaArgs);
		} catch (LuaError e) {
			throw ScriptRuntime.constructError("Error", e.getMessage());
		} catch (RuntimeException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		return results == null || results.length == 0 ? Context.getUndefinedValue() : JSValues.toJS(vm, results[0]);
	}

	@Override
	public String getFunctionName() {
		return name;
	}
}
