package com.solvavo.vmintf;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * The JS object of a Java object (a library instance, a widget, a view). Methods come from its
 * class prototype; when the Java object is a LuaTable its keys are the object's properties.
 */
final class NativeInstance extends ScriptableObject implements Wrapper {
	private final KonyJavaScriptVM vm;
	private final JSLibrary library;
	Object javaObject;
	/** Its key in the VM's wrappers, held here so the (weak) entry lasts while this object does. */
	KonyJavaScriptVM.Identity key;

	NativeInstance(KonyJavaScriptVM vm, JSLibrary library, Object javaObject) {
		this.vm = vm;
		this.library = library;
		this.javaObject = javaObject;
	}

	@Override
	public String getClassName() {
		return "Object";
	}

	@Override
	public Object unwrap() {
		return javaObject;
	}

	@Override
	public Object get(String name, Scriptable start) {
		Object value = super.get(name, start);
		if (value != NOT_FOUND || (getPrototype() != null && ScriptableObject.hasProperty(getPrototype(), name))) {
			return value;
		}
		if (javaObject instanceof LuaTable) {
			Object field = ((LuaTable) javaObject).getTable(name);
			if (field != LuaNil.nil) {
				return JSValues.toJS(vm, field);
			}
		}
		if (library != null && library.getMethods().length == 0 && !LibraryNamespace.NOT_METHODS.contains(name)) {
			// A table's unset key reads as undefined; a call of it comes back through Rhino's __noSuchMethod__.
			if (javaObject instanceof LuaTable && !name.equals(LibraryMethod.NO_SUCH_METHOD)) {
				return NOT_FOUND;
			}
			LibraryMethod method = new LibraryMethod(vm, library, name, -1, true);
			ScriptRuntime.setFunctionProtoAndParent(method, getTopLevelScope(this));
			return method;
		}
		return NOT_FOUND;
	}

	@Override
	public boolean has(String name, Scriptable start) {
		return super.has(name, start)
				|| (javaObject instanceof LuaTable && ((LuaTable) javaObject).getTable(name) != LuaNil.nil);
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		if (javaObject instanceof LuaTable && !super.has(name, start)) {
			try {
				((LuaTable) javaObject).setTable(name, JSValues.toJava(vm, value));
			} catch (LuaError e) {
				throw ScriptRuntime.constructError("Error", e.getMessage());
			} catch (RuntimeException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
		} else {
			super.put(name, start, value);
		}
	}
}
