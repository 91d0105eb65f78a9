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
 * A second class bound at the same path is kept as the partner (LibraryBinder.defineClass): it makes
 * the instance when this library's createInstance gives none, and its methods are the instances' too.
 */
final class LibraryClass extends BaseFunction {
	private final KonyJavaScriptVM vm;
	private final JSLibrary library;
	private final ScriptableObject instancePrototype;
	private LibraryClass partner;

	LibraryClass(KonyJavaScriptVM vm, JSLibrary library, Scriptable scope) {
		this.vm = vm;
		this.library = library;
		ScriptRuntime.setFunctionProtoAndParent(this, scope);
		// This needs an entered Context, because getCurrentContext is null otherwise. getMethods
		// must not return null here.
		instancePrototype = (ScriptableObject) Context.getCurrentContext().newObject(scope);
		String[] methods = library.getMethods();
		// Each method is made twice: an instance method on the prototype that passes `this`, and a
		// static one on the constructor.
		for (int i = 0; i < methods.length; i++) {
			LibraryMethod method = new LibraryMethod(vm, library, methods[i], i, true);
			ScriptRuntime.setFunctionProtoAndParent(method, scope);
			instancePrototype.put(methods[i], instancePrototype, method);
			LibraryMethod staticMethod = new LibraryMethod(vm, library, methods[i], i, false);
			ScriptRuntime.setFunctionProtoAndParent(staticMethod, scope);
			put(methods[i], this, staticMethod);
		}
		// DONTENUM keeps `constructor` out of for-in over instances.
		instancePrototype.defineProperty("constructor", this, DONTENUM);
		// This fixes ns.Class.prototype to the shared instance prototype.
		setImmunePrototypeProperty(instancePrototype);
	}

	/** A class library that lists no methods answers any other name with a static execute(name, args) call. */
	@Override
	public Object get(String name, Scriptable start) {
		Object value = super.get(name, start);
		String[] methods = library.getMethods();
		// The NOT_METHODS names stay absent, so JSON.stringify, promise resolution and prototype
		// probes do not find a function.
		if (value != NOT_FOUND || methods.length > 0 || LibraryNamespace.NOT_METHODS.contains(name)) {
			return value;
		}
		Scriptable proto = getPrototype();
		// Function.prototype names such as call and apply keep their usual meaning.
		if (proto != null && ScriptableObject.hasProperty(proto, name)) {
			return NOT_FOUND;
		}
		// Index -1 makes the call go to execute(name, args).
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
			// A library error becomes a JS Error with the library's message.
			throw ScriptRuntime.constructError("Error", e.getMessage());
		} catch (RuntimeException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Calling the class without `new` also constructs.
		return construct(cx, scope, args);
	}

	/**
	 * Joins the class bound before at the same path: instance methods this library doesn't list come
	 * from the partner's prototype, and names neither lists go to whichever library lists none (the partner's first).
	 */
	void setPartner(LibraryClass other) {
		partner = other;
		// Names missing from this prototype are found on the partner's prototype.
		instancePrototype.setPrototype(other.instancePrototype);
	}

	/** Makes the JS object and its Java object (createInstance, else the partner's; then configureInstance). */
	NativeInstance newInstance(Object[] javaArgs) {
		// Names listed by neither class go to the partner's library if it lists none, otherwise to
		// this one.
		JSLibrary unlisted = partner != null && partner.library.getMethods().length == 0 ? partner.library : library;
		NativeInstance instance = new NativeInstance(vm, unlisted, null);
		instance.setParentScope(getParentScope());
		instance.setPrototype(instancePrototype);
		// The handle exists before createInstance, so the library receives it with the arguments.
		long handle = KonyJSVM.register(instance, false);
		JSLibrary maker = library;
		Object javaObject = library.createInstance(javaArgs, handle);
		if (javaObject == null && partner != null) {
			maker = partner.library;
			javaObject = maker.createInstance(javaArgs, handle);
		}
		instance.javaObject = javaObject;
		// When neither library makes an object, the JS object is still returned, with a null
		// javaObject. It is not remembered and not configured.
		if (javaObject != null) {
			vm.remember(javaObject, instance);
			maker.configureInstance(javaObject);
		}
		return instance;
	}
}
