package com.solvavo.vmintf;

import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Value conversion between Rhino and the runtime: number/Double, array/LuaTable.list (a Java List
 * becomes an array too), object/LuaTable.map, function/Function, undefined/JSUndefined; null is
 * Java null, and JSNull inside a table (whose map holds no null).
 */
final class JSValues {
	private JSValues() {
	}

	static Object toJava(KonyJavaScriptVM vm, Object value) {
		Object java = toJava(vm, value, new IdentityHashMap<Object, Object>());
		// JSNull is used only inside tables; at top level, JS null is Java null.
		return java == JSNull.jsNull ? null : java;
	}

	/**
	 * seen maps each JS object already converted to its table, so cycles and shared objects map to
	 * the same LuaTable.
	 */
	private static Object toJava(KonyJavaScriptVM vm, Object value, Map<Object, Object> seen) {
		if (value == null) {
			return JSNull.jsNull;
		}
		// NOT_FOUND, Rhino's marker for a missing property, counts as undefined.
		if (Undefined.isUndefined(value) || value == Scriptable.NOT_FOUND) {
			return JSUndefined.jsUndefined;
		}
		// A wrapped Java Function goes back as the same Function, not as a new one.
		if (value instanceof HostFunction) {
			return ((HostFunction) value).function;
		}
		if (value instanceof Wrapper) {
			Object javaObject = ((Wrapper) value).unwrap();
			return javaObject == null ? JSNull.jsNull : javaObject;
		}
		if (value instanceof Number) {
			// Rhino may hand over Integer or Double, and both become Double.
			return Double.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		// Tested before the Scriptable case because JS functions are Scriptable too.
		if (value instanceof org.mozilla.javascript.Function) {
			return vm.toFunction((org.mozilla.javascript.Function) value);
		}
		if (!(value instanceof Scriptable)) {
			return value;
		}
		Object known = seen.get(value);
		if (known != null) {
			return known;
		}
		Scriptable object = (Scriptable) value;
		LuaTable table = new LuaTable();
		// The table goes into seen before its children are converted, so a child pointing back at
		// this object gets this same table.
		seen.put(value, table);
		if (object instanceof NativeArray) {
			long length = ((NativeArray) object).getLength();
			for (int i = 0; i < length; i++) {
				// Holes read as NOT_FOUND become JSUndefined, so later elements keep their
				// positions.
				table.add(toJava(vm, ScriptableObject.getProperty(object, i), seen));
			}
			return table;
		}
		for (Object id : object.getIds()) {
			Object item = id instanceof Integer
					? ScriptableObject.getProperty(object, (Integer) id)
					: ScriptableObject.getProperty(object, id.toString());
			// Integer ids become Double keys so that they land in the list part. For example, id 1
			// becomes key 1.0.
			Object key = id instanceof Integer ? (Object) Double.valueOf((Integer) id) : id.toString();
			table.setTable(key, toJava(vm, item, seen));
		}
		return table;
	}

	/** Call inside an entered Context. */
	static Object toJS(KonyJavaScriptVM vm, Object value) {
		return toJS(vm, value, new IdentityHashMap<Object, Object>());
	}

	private static Object toJS(KonyJavaScriptVM vm, Object value, Map<Object, Object> seen) {
		// nil and Java null both become undefined; only JSNull becomes JS null.
		if (value == null || value == LuaNil.nil || value == JSUndefined.jsUndefined) {
			return Undefined.instance;
		}
		if (value == JSNull.jsNull) {
			return null;
		}
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof String || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof JSFunction) {
			// A JS function converted earlier goes back as its original target.
			return ((JSFunction) value).target;
		}
		Scriptable scope = vm.scope();
		if (value instanceof Function) {
			return new HostFunction(vm, (Function) value, scope);
		}
		if (value instanceof List) {
			// A library's list result (the ids kony.forcetouch lists) is an array to the script.
			List<?> list = (List<?>) value;
			Scriptable array = Context.getCurrentContext().newArray(scope, list.size());
			for (int i = 0; i < list.size(); i++) {
				array.put(i, array, toJS(vm, list.get(i), seen));
			}
			return array;
		}
		// This is an exact class test, so LuaTable subclasses are wrapped as Java objects instead
		// of being copied.
		if (value.getClass() != LuaTable.class) {
			return vm.wrap(value);
		}
		Object known = seen.get(value);
		if (known != null) {
			return known;
		}
		LuaTable table = (LuaTable) value;
		Context cx = Context.getCurrentContext();
		// A table with no hash keys becomes an array, so {10, 20} gives [10, 20]. An empty table
		// becomes [], not {}.
		if (table.map.isEmpty()) {
			Object[] items = new Object[table.list.size()];
			Scriptable array = cx.newArray(scope, items.length);
			// The array goes into seen before its elements are converted, for the same cycle
			// reason as in toJava.
			seen.put(value, array);
			for (int i = 0; i < items.length; i++) {
				array.put(i, array, toJS(vm, table.list.get(i), seen));
			}
			return array;
		}
		Scriptable object = cx.newObject(scope);
		seen.put(value, object);
		// The list part uses JS's 0-based indexes, so key 1 becomes property 0.
		for (int i = 0; i < table.list.size(); i++) {
			object.put(i, object, toJS(vm, table.list.get(i), seen));
		}
		for (Object key : table.map.keySet()) {
			Object item = toJS(vm, table.map.get(key), seen);
			double number = key instanceof Number ? ((Number) key).doubleValue() : -1;
			// Non-negative integral number keys become indexed properties; others, such as 1.5 or
			// -1, use their string form.
			if (number >= 0 && number == Math.floor(number) && number <= Integer.MAX_VALUE) {
				object.put((int) number, object, item);
			} else {
				object.put(key.toString(), object, item);
			}
		}
		return object;
	}
}
