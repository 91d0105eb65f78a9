package com.solvavo.vm;

import com.solvavo.libintf.Library;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * The Lua base functions a chunk needs, bound as plain globals (empty namespace). The ipairs
 * iterator returns a Java null (no results) to end a generic for; next returns nil, as Lua's does.
 */
public class BaseLibrary implements Library {

	/**
	 * The order fixes each function's index in execute and in the LuaJavaFunction for next (6);
	 * inserting a name shifts them.
	 */
	private static final String[] METHODS = { "print", "type", "tostring", "tonumber", "pairs",
			"ipairs", "next", "error" };

	/**
	 * Index 6 is "next", so pairs hands out this same function object.
	 */
	private final Function next = new Function(new LuaJavaFunction(this, 6), false);
	/** ipairs' iterator: (t, i) -> i + 1, t[i + 1] until the first nil. */
	private final Function ipairsIterator = new Function(new LuaJavaFunction(new Library() {
		public String getNameSpace() {
			return "ipairs";
		}

		public String[] getMethods() {
			return new String[] { "iterator" };
		}

		public Object[] execute(int index, Object[] args) {
			// ipairs starts the control value at 0.0, so the first call reads key 1.0. The value
			// must be a Double.
			Double key = Double.valueOf(((Double) args[1]).doubleValue() + 1);
			Object value = ((LuaTable) args[0]).getTable(key);
			// Returning null (no results) rather than nil is what ends the generic for.
			return isNil(value) ? null : new Object[] { key, value };
		}
	}, 0), false);

	public String getNameSpace() {
		return "";
	}

	public String[] getMethods() {
		return METHODS;
	}

	public Object[] execute(int index, Object[] args) {
		// With no arguments, first is nil, so type() and tostring() both give "nil".
		Object first = args.length > 0 ? args[0] : LuaNil.nil;
		switch (index) {
		case 0: {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < args.length; i++) {
				line.append(i > 0 ? "\t" : "").append(toText(args[i]));
			}
			// Values are separated by tabs, as in Lua's print.
			System.out.println(line);
			return null;
		}
		case 1:
			return new Object[] { typeName(first) };
		case 2:
			return new Object[] { toText(first) };
		case 3:
			return new Object[] { toNumber(first, args.length > 1 ? args[1] : LuaNil.nil) };
		case 4:
			// pairs returns next, the table and nil, so the loop's first call starts at the first
			// key.
			return new Object[] { next, table(first, "pairs"), LuaNil.nil };
		case 5:
			return new Object[] { ipairsIterator, table(first, "ipairs"), Double.valueOf(0) };
		case 6:
			return next(table(first, "next"), args.length > 1 ? args[1] : LuaNil.nil);
		default:
			// Index 7, error, raises error 100 with the text of its argument.
			throw new LuaError(100, "Error", toText(first));
		}
	}

	private static LuaTable table(Object value, String function) {
		if (!(value instanceof LuaTable)) {
			throw new LuaError("bad argument #1 to '" + function + "' (table expected, got "
					+ typeName(value) + ")", 108);
		}
		return (LuaTable) value;
	}

	/**
	 * The array part first (keys 1..n), then the hash part in its iteration order. A key cleared
	 * during the walk keeps its place in walkKeys until the table gets a new key.
	 */
	private static Object[] next(LuaTable table, Object key) {
		Vector list = table.list;
		int position = 0;
		// walkKeys is rebuilt only when the map has a key it lacks. Removals keep the snapshot, so
		// a key cleared mid-walk is still found and walked past.
		if (table.walkKeys == null || !table.walkKeys.containsAll(table.map.keySet())) {
			table.walkKeys = new LinkedHashSet(table.map.keySet());
		}
		Object[] keys = table.walkKeys.toArray();
		int keyPosition = 0;
		if (!isNil(key)) {
			// A key that is not a Double counts as 0 and so never takes the array branch.
			double k = key instanceof Double ? ((Double) key).doubleValue() : 0;
			// For an integer key k in 1..size, the next slot is 0-based index k; key 2.0 continues
			// at list.get(2), which is key 3.
			if (k >= 1 && k <= list.size() && k == Math.floor(k)) {
				position = (int) k;
			} else {
				position = list.size();
				while (keyPosition < keys.length && !keys[keyPosition].equals(key)) {
					keyPosition++;
				}
				// a cleared last key of the array part goes on with the hash part
				boolean listKey = keyPosition == keys.length && k >= 1 && k == Math.floor(k);
				// An unknown key that is not an integer leaves keyPosition past the end, so the
				// walk returns nil.
				keyPosition = listKey ? 0 : keyPosition + 1;
			}
		}
		for (; position < list.size(); position++) {
			if (!isNil(list.get(position))) {
				return new Object[] { Double.valueOf(position + 1), list.get(position) };
			}
		}
		for (; keyPosition < keys.length; keyPosition++) {
			Object value = table.map.get(keys[keyPosition]);
			if (!isNil(value)) {
				return new Object[] { keys[keyPosition], value };
			}
		}
		// A single nil ends pairs.
		return new Object[] { LuaNil.nil };
	}

	/** Base 10 is the plain conversion; in another base a number is read as its text. */
	static Object toNumber(Object value, Object base) {
		// A base, when given, must be a Double.
		int radix = isNil(base) ? 10 : ((Double) base).intValue();
		// A number in base 10 is returned unchanged.
		if (value instanceof Double && radix == 10) {
			return value;
		}
		if (value instanceof String || value instanceof Double) {
			String text = toText(value).trim();
			boolean hex = text.startsWith("0x") || text.startsWith("0X");
			try {
				if (radix != 10) {
					// In base 16, "0xff" loses its prefix and gives 255. In any other base, "0x"
					// fails to parse and gives nil.
					String digits = hex && radix == 16 ? text.substring(2) : text;
					return Double.valueOf(Long.parseLong(digits, radix));
				}
				if (hex) {
					// "0x1A" in base 10 is still read as hex and gives 26.
					return Double.valueOf(Long.parseLong(text.substring(2), 16));
				}
				// Java's 1d, NaN and Infinity are not Lua numbers
				boolean javaOnly = text.isEmpty() || Character.isLetter(text.charAt(text.length() - 1));
				// Empty text, including all-blank text after trim, also gives nil.
				return javaOnly ? LuaNil.nil : Double.valueOf(text);
			} catch (NumberFormatException e) {
				return LuaNil.nil;
			}
		}
		// Booleans, tables, functions and other values give nil.
		return LuaNil.nil;
	}

	private static boolean isNil(Object value) {
		return value == null || value == LuaNil.nil;
	}

	private static String typeName(Object value) {
		if (isNil(value)) {
			return "nil";
		} else if (value instanceof Boolean) {
			return "boolean";
		} else if (value instanceof Number) {
			return "number";
		} else if (value instanceof String) {
			return "string";
		} else if (value instanceof LuaTable) {
			return "table";
		} else if (value instanceof Function) {
			return "function";
		}
		// Every other value, widgets and Java objects included, is "userdata".
		return "userdata";
	}

	/** Lua's tostring: numbers as C's %.14g, tables and functions by identity. */
	static String toText(Object value) {
		if (isNil(value)) {
			return "nil";
		} else if (value instanceof Double) {
			double d = ((Double) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				// NaN is neither above nor below 0, so it prints as "nan".
				return d > 0 ? "inf" : d < 0 ? "-inf" : "nan";
			} else if (d == 0) {
				// 1 / -0.0 is -Infinity, which is how negative zero is told apart.
				return 1 / d < 0 ? "-0" : "0";
			}
			// 14 significant digits, trailing zeros dropped; an exponent below -4 or above 13 is shown
			BigDecimal digits = new BigDecimal(d).round(new MathContext(14, RoundingMode.HALF_EVEN))
					.stripTrailingZeros();
			// This is the decimal exponent: 123.45 has precision 5 and scale 2, giving 2.
			int exponent = digits.precision() - digits.scale() - 1;
			// Examples: 1e20 prints "1e+20" and 0.00001 prints "1e-05"; 12345.678 stays plain.
			if (exponent < -4 || exponent >= 14) {
				int e = Math.abs(exponent);
				return digits.movePointLeft(exponent).toPlainString() + (exponent < 0 ? "e-" : "e+")
						+ (e < 10 ? "0" : "") + e;
			}
			return digits.toPlainString();
		} else if (value instanceof LuaTable || value instanceof Function) {
			// The identity hash is used, so two tables with equal contents print differently.
			return typeName(value) + ": " + Integer.toHexString(System.identityHashCode(value));
		}
		// Booleans and other objects use their Java toString; Boolean gives "true" or "false".
		return value.toString();
	}
}
