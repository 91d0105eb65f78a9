package com.solvavo.vm;

import com.solvavo.libintf.Library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Loads compiled Lua 5.1 chunks (luac5.1 output) and binds index-style libraries as global
 * namespace tables in VmExecutor.globals.
 */
public final class LuaLoader {

	/**
	 * Compared byte by byte before anything else is read; any mismatch rejects the chunk.
	 */
	private static final byte[] SIGNATURE = { 0x1b, 'L', 'u', 'a', 0x51, 0 };

	private final ByteBuffer in;
	/**
	 * Either 4 or 8, as the header states; it sets the width of every string length that follows.
	 */
	private int sizeOfSizeT;

	private LuaLoader(byte[] chunk) {
		in = ByteBuffer.wrap(chunk);
	}

	/**
	 * Binds the libraries and the base library, loads the chunk and runs it.
	 */
	public static Object[] run(InputStream chunk, Library[] libraries) throws Exception {
		bindLibraries(libraries);
		// The main chunk runs with no arguments, and its results are returned.
		return new Function(load(chunk), true).execute(new Object[0]);
	}

	/**
	 * Makes one global table per namespace, nested by its dots, whose entry for each method
	 * calls the library by index. Null slots are skipped; a null or empty namespace binds the
	 * methods as plain globals.
	 */
	public static void bindLibraries(Library[] libraries) {
		// The base library is bound first, so a listed library with the same names overwrites
		// those globals.
		bind(new BaseLibrary());
		for (int i = 0; libraries != null && i < libraries.length; i++) {
			if (libraries[i] != null) {
				bind(libraries[i]);
			}
		}
	}

	private static void bind(Library library) {
		LuaTable table = null;
		String nameSpace = library.getNameSpace();
		// Empty parts are skipped, so "a..b" or a leading dot nests the same as "a.b".
		for (String name : nameSpace == null ? new String[0] : nameSpace.split("\\.")) {
			if (name.length() == 0) {
				continue;
			}
			Object next = table == null ? VmExecutor.globals.get(name) : table.getTable(name);
			// A value at that name that is not a table is replaced by a new table.
			if (!(next instanceof LuaTable)) {
				next = new LuaTable();
				if (table == null) {
					VmExecutor.globals.put(name, next);
				} else {
					table.setTable(name, next);
				}
			}
			table = (LuaTable) next;
		}
		String[] methods = library.getMethods();
		for (int i = 0; methods != null && i < methods.length; i++) {
			Function function = new Function(new LuaJavaFunction(library, i), false);
			if (table == null) {
				VmExecutor.globals.put(methods[i], function);
			} else {
				table.setTable(methods[i], function);
			}
		}
	}

	/**
	 * Reads a chunk: the header, then the main function with its nested prototypes.
	 */
	public static LuaPrototype load(InputStream chunk) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads to the end of the stream; the stream is not closed here.
		for (int n; (n = chunk.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		LuaLoader loader = new LuaLoader(bytes.toByteArray());
		// The 12-byte length check in readHeader keeps the header from underflowing, so only the
		// body read needs the truncation mapping.
		loader.readHeader();
		try {
			return loader.readFunction(null);
		} catch (BufferUnderflowException e) {
			throw new IOException("Truncated Lua chunk");
		}
	}

	private void readHeader() throws IOException {
		if (in.remaining() < 12) {
			throw new IOException("Not a Lua 5.1 chunk");
		}
		for (byte b : SIGNATURE) {
			if (in.get() != b) {
				throw new IOException("Not a Lua 5.1 chunk");
			}
		}
		// Byte 7 is the endianness flag: 1 means little-endian and any other value big-endian.
		// Every later int and double follows this order.
		in.order(in.get() == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		int sizeOfInt = in.get();
		sizeOfSizeT = in.get();
		int sizeOfInstruction = in.get();
		int sizeOfNumber = in.get();
		boolean integral = in.get() != 0;
		// Only 4-byte ints and instructions, 8-byte floating-point numbers and a 4- or 8-byte
		// size_t are accepted.
		if (sizeOfInt != 4 || sizeOfInstruction != 4 || sizeOfNumber != 8 || integral
				|| (sizeOfSizeT != 4 && sizeOfSizeT != 8)) {
			throw new IOException("Unsupported Lua chunk format");
		}
	}

	private LuaPrototype readFunction(String parentSource) throws IOException {
		LuaPrototype p = new LuaPrototype();
		String source = readString();
		// A nested function without a source of its own inherits its parent's.
		p.source = source != null ? source : parentSource;
		p.lineDefined = in.getInt();
		in.getInt(); // last line defined
		// Masked so the counts read as 0..255 rather than as negative bytes.
		p.numUpvalues = in.get() & 0xff;
		p.numParams = in.get() & 0xff;
		p.varargFlags = in.get() & 0xff;
		p.maxStack = in.get() & 0xff;
		p.code = readInts();
		p.constants = new Object[in.getInt()];
		for (int i = 0; i < p.constants.length; i++) {
			// Tags 0, 1, 3 and 4 are nil, boolean, number and string; any other tag aborts the
			// load.
			int type = in.get();
			switch (type) {
			case 0:
				p.constants[i] = LuaNil.nil;
				break;
			case 1:
				p.constants[i] = Boolean.valueOf(in.get() != 0);
				break;
			case 3:
				p.constants[i] = Double.valueOf(in.getDouble());
				break;
			case 4:
				p.constants[i] = readString();
				break;
			default:
				throw new IOException("Bad constant type " + type + " in Lua chunk");
			}
		}
		p.prototypes = new LuaPrototype[in.getInt()];
		for (int i = 0; i < p.prototypes.length; i++) {
			p.prototypes[i] = readFunction(p.source);
		}
		p.lineInfo = readInts();
		// Debug names are read only to move the buffer past them and are then dropped.
		for (int i = in.getInt(); i > 0; i--) { // local names with their pc range
			readString();
			in.getInt();
			in.getInt();
		}
		for (int i = in.getInt(); i > 0; i--) { // upvalue names
			readString();
		}
		return p;
	}

	private int[] readInts() {
		int[] values = new int[in.getInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.getInt();
		}
		return values;
	}

	/** A size_t length that counts the trailing NUL, then the bytes; length 0 is no string. */
	private String readString() {
		// A 4-byte length is read as unsigned. For example, "hello" is stored with length 6, which
		// counts its NUL.
		long length = sizeOfSizeT == 8 ? in.getLong() : in.getInt() & 0xffffffffL;
		if (length == 0) {
			return null;
		}
		byte[] bytes = new byte[(int) length];
		in.get(bytes);
		// The final byte, the NUL, is left out of the string.
		return new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8);
	}
}
