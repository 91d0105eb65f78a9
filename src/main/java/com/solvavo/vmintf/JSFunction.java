package com.solvavo.vmintf;

import com.solvavo.vm.Function;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A JS function handed to Java: execute runs it on the calling thread with `this` = the global.
 */
final class JSFunction extends Function {
	final transient org.mozilla.javascript.Function target;
	private final transient KonyJavaScriptVM vm;

	JSFunction(KonyJavaScriptVM vm, org.mozilla.javascript.Function target) {
		this.vm = vm;
		this.target = target;
		// Registered without pinning, so the handle table holds the function only weakly.
		this.jsCallback = KonyJSVM.register(target, false);
	}

	@Override
	public Object[] execute(Object[] args) throws Exception {
		// Rhino needs an entered context on this thread; the finally block exits it even when the
		// call throws.
		Context cx = KonyJavaScriptVM.FACTORY.enterContext();
		try {
			Scriptable scope = vm.scope();
			Object[] jsArgs = new Object[args == null ? 0 : args.length];
			for (int i = 0; i < jsArgs.length; i++) {
				jsArgs[i] = JSValues.toJS(vm, args[i]);
			}
			Object result = target.call(cx, scope, scope, jsArgs);
			// An undefined result becomes null, which means no results.
			return Undefined.isUndefined(result) ? null : new Object[] {JSValues.toJava(vm, result)};
		} finally {
			Context.exit();
		}
	}
}
