package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The constructor of a library class: `new ns.Class(args)` makes the Java object through
 * createInstance(args, handle of the new JS object); the class's methods are instance methods and,
 * called on the constructor itself (ns.Class.method()), static ones that get no instance.
 */
final class LibraryClass extends BaseFunction {
	private final KonyJavaScriptVM vm;
	private final JSLibrary library;
	private final ScriptableObject instancePrototype;

	LibraryClass(KonyJavaScriptVM vm, JSLibrary library, Scriptable scope) {
		this.vm = vm;
		this.library = library;
		ScriptRuntime.setFunctionProtoAndParent(this, scope);
		instancePrototype = (ScriptableObject) Context.getCurrentContext().newObject(scope);
		String[] methods = library.getMethods();
		for (int i = 0; i < methods.length; i++) {
			LibraryMethod method = new LibraryMethod(vm, library, methods[i], i, true);
			ScriptRuntime.setFunctionProtoAndParent(method, scope);
			instancePrototype.put(methods[i], instancePrototype, method);
			LibraryMethod staticMethod = new LibraryMethod(vm, library, methods[i], i, false);
			ScriptRuntime.setFunctionProtoAndParent(staticMethod, scope);
			put(methods[i], this, staticMethod);
		}
		instancePrototype.defineProperty("constructor", this, DONTENUM);
		setImmunePrototypeProperty(instancePrototype);
	}

	/** A class library that lists no methods answers any other name with a static execute(name, args) call. */
	@Override
	public Object get(String name, Scriptable start) {
		Object value = super.get(name, start);
		String[] methods = library.getMethods();
		if (value != NOT_FOUND || methods.length > 0 || LibraryNamespace.NOT_METHODS.contains(name)) {
			return value;
		}
		Scriptable proto = getPrototype();
		if (proto != null && ScriptableObject.hasProperty(proto, name)) {
			return NOT_FOUND;
		}
		LibraryMethod method = new LibraryMethod(vm, library, name, -1, false);
		ScriptRuntime.setFunctionProtoAndParent(method, getParentScope());
		return method;
	}

	@Override
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		Object[] javaArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			javaArgs[i] = JSValues.toJava(vm, args[i]);
		}
		try {
			return newInstance(javaArgs);
		} catch (LuaError e) {
			throw ScriptRuntime.constructError("Error", e.getMessage());
		}
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		return construct(cx, scope, args);
	}

	/** Makes the JS object and its Java object (createInstance, then configureInstance). */
	NativeInstance newInstance(Object[] javaArgs) {
		NativeInstance instance = new NativeInstance(vm, library, null);
		instance.setParentScope(getParentScope());
		instance.setPrototype(instancePrototype);
		Object javaObject = library.createInstance(javaArgs, KonyJSVM.register(instance, false));
		instance.javaObject = javaObject;
		if (javaObject != null) {
			vm.remember(javaObject, instance);
			library.configureInstance(javaObject);
		}
		return instance;
	}
}
