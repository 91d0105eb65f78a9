package com.solvavo.vmintf;

import com.solvavo.libintf.Library;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A namespace object ("voltmx", "voltmx.io", or the global scope for ""). A name-style library (outside the global scope)
 * that lists no methods answers every other name read here with a function calling
 * execute(name, args); `in` (and typeof of a bare global name) still see those names as absent.
 */
final class LibraryNamespace extends ScriptableObject {
	/**
	 * These names are probed by JSON.stringify, by promise resolution and by prototype lookups.
	 * Answering them with a function would change what those do.
	 */
	static final List<String> NOT_METHODS = Arrays.asList("toJSON", "then", "constructor", "prototype");

	final KonyJavaScriptVM vm;
	final List<Library> unlisted = new ArrayList<Library>();

	LibraryNamespace(KonyJavaScriptVM vm) {
		this.vm = vm;
	}

	@Override
	public String getClassName() {
		return "Object";
	}

	@Override
	public Object get(String name, Scriptable start) {
		Object value = super.get(name, start);
		if (value != NOT_FOUND || unlisted.isEmpty() || NOT_METHODS.contains(name)) {
			return value;
		}
		Scriptable proto = getPrototype();
		// Object.prototype names such as toString are not taken over.
		if (proto != null && ScriptableObject.hasProperty(proto, name)) {
			return NOT_FOUND;
		}
		// Only the first unlisted library of this namespace answers.
		LibraryMethod method = new LibraryMethod(vm, unlisted.get(0), name, -1, false);
		ScriptRuntime.setFunctionProtoAndParent(method, getTopLevelScope(this));
		return method;
	}
}
