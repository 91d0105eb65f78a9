package com.solvavo.vmintf;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * A Java or Lua Function seen from JS; calling it runs Function.execute.
 */
final class HostFunction extends BaseFunction {
	final Function function;
	private final KonyJavaScriptVM vm;

	HostFunction(KonyJavaScriptVM vm, Function function, Scriptable scope) {
		this.vm = vm;
		this.function = function;
		// Gives this function the scope's Function prototype and parent, so it behaves like a
		// native JS function.
		ScriptRuntime.setFunctionProtoAndParent(this, scope);
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		Object[] javaArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			javaArgs[i] = JSValues.toJava(vm, args[i]);
		}
		Object[] results;
		try {
			results = function.execute(javaArgs);
		} catch (LuaError e) {
			// A LuaError becomes a JS Error with the same message, which script code can catch.
			throw ScriptRuntime.constructError("Error", e.getMessage());
		} catch (Exception e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		// Only the first result reaches JS; with no results the call gives undefined.
		return results == null || results.length == 0 ? Context.getUndefinedValue() : JSValues.toJS(vm, results[0]);
	}
}
