package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A script table. The values of the keys 1..n sit in list (list index i-1 holds key i); every
 * other key sits in map. Numbers, as keys and as values, are kept as Double.
 */
public class LuaTable implements Serializable {
	public Vector list;
	public Hashtable map;
	/** The hash keys in next's order, keeping keys cleared since, so next goes on after them. */
	transient LinkedHashSet walkKeys;

	public LuaTable() {
		this(0, 0);
	}

	public LuaTable(int arraySize, int hashSize) {
		// Negative sizes are clamped to zero or one, since the Vector and Hashtable constructors
		// reject negative capacities.
		list = new Vector(Math.max(arraySize, 0));
		map = new Hashtable(Math.max(hashSize, 1));
	}

	/** Returns the value of key, or LuaNil.nil when the table has none. */
	public Object getTable(Object key) {
		if (key == null) {
			return LuaNil.nil;
		}
		// A key of 2.0 or Integer 2 reads list index 1, while 2.5 or 0 falls through to map.
		int index = listIndex(key);
		if (index >= 0 && index < list.size()) {
			Object value = list.elementAt(index);
			return value == null ? LuaNil.nil : value;
		}
		Object value = map.get(normalizeKey(key));
		return value == null ? LuaNil.nil : value;
	}

	/** Sets key to value; a value of nil (or null) removes the key. */
	public void setTable(Object key, Object value) {
		if (key == null || key == LuaNil.nil) {
			throw new LuaError("table index is nil", 108);
		}
		key = normalizeKey(key);
		value = normalize(value);
		boolean remove = value == null || value == LuaNil.nil;
		int index = listIndex(key);
		int size = list.size();
		if (index >= 0 && index < size) {
			if (!remove) {
				list.setElementAt(value, index);
			} else if (index < size - 1) {
				list.setElementAt(LuaNil.nil, index);
			} else {
				list.removeElementAt(index);
				// Removing the last element also drops trailing nils. For example, [a, nil, nil,
				// d] without key 4 becomes [a].
				while (!list.isEmpty() && list.lastElement() == LuaNil.nil) {
					list.removeElementAt(list.size() - 1);
				}
			}
		} else if (index == size && !remove) {
			// The key may already be in map from when the list was shorter; removing it there
			// keeps each key in one part only.
			map.remove(key);
			list.addElement(value);
			// Keys that follow the new last element move from map to list.
			Object next;
			// For example, with list [a] and map keys 3 and 4, setting key 2 to b gives [a, b,
			// map[3], map[4]].
			while ((next = map.remove(Double.valueOf(list.size() + 1))) != null) {
				list.addElement(next);
			}
		} else if (remove) {
			map.remove(key);
		} else {
			// Integral keys beyond size+1 stay in map until the gap before them is filled.
			map.put(key, value);
		}
	}

	/** The length of the array part (Lua's # operator). */
	public int size() {
		return list.size();
	}

	/** Appends value as key size()+1; null is kept as LuaNil.nil so positions hold. */
	public void add(Object value) {
		list.addElement(value == null ? LuaNil.nil : normalize(value));
	}

	public void addAll(Vector values) {
		for (int i = 0; i < values.size(); i++) {
			add(values.elementAt(i));
		}
	}

	/** The keys of the hash part (the array part's keys are 1..size()). */
	public Object[] getKeys() {
		return map.keySet().toArray();
	}

	/** Every key: the array part's 1..size() (as Double, holes left out), then the hash part's. */
	public Set keySet() {
		Set keys = new LinkedHashSet();
		for (int i = 0; i < list.size(); i++) {
			if (list.elementAt(i) != LuaNil.nil) {
				keys.add(Double.valueOf(i + 1));
			}
		}
		keys.addAll(map.keySet());
		return keys;
	}

	public Object[] getArrayValues() {
		return list.toArray();
	}

	public int hashSize() {
		return map.size();
	}

	public int arraySize() {
		return list.size();
	}

	/** The list index of an integral Number key 1..n (key - 1), else -1. */
	private static int listIndex(Object key) {
		if (!(key instanceof Number)) {
			return -1;
		}
		double d = ((Number) key).doubleValue();
		// Keys below 1, keys with a fraction and keys above Integer.MAX_VALUE are hash keys.
		if (d >= 1 && d <= Integer.MAX_VALUE && d == Math.floor(d)) {
			return (int) d - 1;
		}
		return -1;
	}

	private static Object normalize(Object value) {
		// Integer, Long, Float and the like become Double, so equal numbers hash to the same key.
		if (value instanceof Number && !(value instanceof Double)) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		return value;
	}

	/** Lua's -0 equals 0, so it is the key 0. */
	private static Object normalizeKey(Object key) {
		key = normalize(key);
		return key instanceof Double && ((Double) key).doubleValue() == 0 ? Double.valueOf(0) : key;
	}
}
