/*
 * Tests compile Lua 5.1 source with the external luac5.1 tool and run the bytecode through
 * LuaLoader with MapServiceLibrary bound. They check returned values, errors raised as LuaError
 * with their codes, and functions left in VmExecutor.globals that Java then calls. Globals stay in
 * VmExecutor.globals after run returns, so tests read and call them directly. A missing or failing
 * luac5.1 fails the exit-code assertion before any bytecode is loaded.
 */
package com.solvavo.vm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.MapServiceLibrary;
import com.solvavo.libintf.Library;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LuaChunkTest {

	/** Compiles the source with luac5.1 and runs it with the tree's kony.map library bound. */
	private static Object[] run(String source) throws Exception {
		File lua = File.createTempFile("chunk", ".lua");
		// The bytecode goes to the source path with "c" appended.
		File luac = new File(lua.getPath() + "c");
		Files.write(lua.toPath(), source.getBytes(StandardCharsets.UTF_8));
		Process luacProcess = new ProcessBuilder("luac5.1", "-o", luac.getPath(), lua.getPath())
				.redirectErrorStream(true).start();
		// A syntax error in a test's source makes luac exit non-zero and fails here.
		assertEquals(0, luacProcess.waitFor());
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		try (InputStream in = new FileInputStream(luac)) {
			return LuaLoader.run(in, new Library[] { new MapServiceLibrary() });
		} finally {
			// Both temporary files are deleted even when loading or running throws.
			lua.delete();
			luac.delete();
		}
	}

	@Test
	public void chunkCallsLibraryAndJavaCallsLuaBack() throws Exception {
		// One degree of longitude on the equator is about 111 km, so the chunk returns
		// type(kony.map.decode) only if d falls between 110000 and 112000 and false otherwise.
		// onDone then sums its varargs: "x", 1, 2, 3 gives "x:6".
		Object[] results = run("local d = kony.map.distanceBetween({lat = 0, lon = 0}, {lat = 0, lon = 1})\n"
				+ "function onDone(name, ...)\n"
				+ "  local sum = 0\n"
				+ "  for _, v in ipairs({...}) do sum = sum + v end\n"
				+ "  return name .. ':' .. sum\n"
				+ "end\n"
				+ "return d > 110000 and d < 112000 and type(kony.map.decode)");
		assertArrayEquals(new Object[] { "function" }, results);
		Function onDone = (Function) VmExecutor.globals.get("onDone");
		assertArrayEquals(new Object[] { "x:6" },
				onDone.execute(new Object[] { "x", 1.0, 2.0, 3.0 }));
	}

	@Test
	public void libraryErrorReachesJava() throws Exception {
		try {
			// distanceBetween is given only one point and must raise error code 100.
			run("kony.map.distanceBetween({lat = 0, lon = 0})");
			fail();
		} catch (LuaError e) {
			assertEquals(100, e.getErrorCode());
		}
	}

	@Test
	public void tailCallOfNilRaisesTheCallError() throws Exception {
		try {
			// t.missing is nil, and calling it in return position is a tail call, which must raise
			// code 108.
			run("local t = {}\nreturn t.missing()");
			fail();
		} catch (LuaError e) {
			assertEquals(108, e.getErrorCode());
		}
	}

	/**
	 * The timeout stops a loop in the interpreter that fails to end from hanging the suite.
	 */
	@Test(timeout = 20000)
	public void languageCoreComputesWhatLua51Computes() throws Exception {
		// Worked values: 5+6+7 gives 18. In closures, + binds tighter than .., so fs[1]()+fs[3]()
		// gives 40, then "s4" and "s5" follow, g() raises x to 2, and mid()()'s new closure shares
		// x and raises it to 3, giving "40s4s523". In tables, {[1]='a','b'} has 'b' overwrite 'a',
		// and #{1, nil, 3} is 3, giving "nil3bnil003".
		Object[] results = run("local function isNil() local u; return u == nil end\n"
				+ "local function none() end\n"
				+ "local t = {5, 6, x = 7}\n"
				+ "local sum = 0\n"
				+ "for k, v in pairs(t) do sum = sum + v end\n"
				// closures: over a local below the register written last, in a while loop, and one
				// made inside a closure before the local it shares was closed
				+ "local fs, n = {}, 1\n"
				+ "for i = 1, 3 do local j = i * 10; fs[i] = function() return j end; n = n + 1 end\n"
				+ "while n <= 5 do local s = 's' .. n; fs[n] = function() return s end; n = n + 1 end\n"
				+ "local function outer() local x = 1\n"
				+ "  local function mid() return function() x = x + 1; return x end end\n"
				+ "  return mid(), mid end\n"
				+ "local g, mid = outer()\n"
				+ "local closures = fs[1]() + fs[3]() .. fs[4]() .. fs[5]() .. g() .. mid()()\n"
				// no results, an iterator's nil, the constructor's positions
				+ "local p, q = none()\n"
				+ "local function upto(m) return function(_, i) if i < m then return i + 1 end return nil end, nil, 0 end\n"
				+ "local last = 0; for i in upto(3) do last = i end\n"
				+ "local c = {[1] = 'a', 'b'}\n"
				+ "local tables = tostring(q) .. last .. c[1] .. tostring(c[2]) .. #{nil} .. #{none()} .. #{1, nil, 3}\n"
				// iterators called as any call: without parameters (its first local starts nil), with ...
				+ "local k = 0; local function bare() local r; k = k + 1; if k <= 2 then r = r or k; return r end end\n"
				+ "local function dots(...) local _, i = ...; if i < 2 then return i + 1 end end\n"
				+ "local iters = ''; for v in bare, 's', 0 do iters = iters .. v end\n"
				+ "for i in dots, 's', 0 do iters = iters .. i end\n"
				// arithmetic, numeric strings and number text
				+ "local m, h = -7, 0.5\n"
				+ "local f = 0; for i = '1', 3 do f = f + i end\n"
				// fields cleared during a pairs walk (the array part's last one too), -0 as the key 0
				+ "local w, left = {6, a = 1, b = 2, c = 3, d = 4, e = 5}, 0\n"
				+ "for k, v in pairs(w) do if v % 2 == 0 then w[k] = nil end end\n"
				+ "for k in pairs(w) do left = left + 1; w[k] = nil end\n"
				+ "local z, zero = {[0] = 'zero'}, 0; zero = -zero; local got = z[zero]; z[zero] = 'minus'\n"
				+ "return sum, closures, tables, isNil(), tonumber('0x10'), m % 3, tostring(2 ^ h), '10' + 1, f,\n"
				+ "  tostring(2), tostring(1 / 3), tostring(1e15), '' .. 1 / 3, iters .. -(m + 7), next({'a'}), next({}),\n"
				+ "  left, next(w), got .. z[0], tonumber('1.5', 10), tonumber(15, 10), tonumber(255, 16),\n"
				+ "  tonumber('0x10', 16), tonumber('9', 8)");
		// More traces: -7 % 3 floors to 2. In tonumber(255, 16), 255 is read as the text "255" in
		// base 16, which is 512+80+5 = 597. next({'a'}) in mid-list keeps only its key 1. Clearing
		// the even values 6, 2 and 4 leaves three fields. Assigning z[-0] overwrites z[0], giving
		// "zerominus". -(m + 7) gives the text "-0", giving "1212-0".
		assertArrayEquals(new Object[] { 18.0, "40s4s523", "nil3bnil003", true, 16.0, 2.0,
				"1.4142135623731", 11.0, 6.0, "2", "0.33333333333333", "1e+15", "0.33333333333333",
				"1212-0", 1.0, LuaNil.nil, 3.0, LuaNil.nil, "zerominus", 1.5, 15.0, 597.0, 16.0,
				LuaNil.nil }, results);
	}

	@Test
	public void executeAsyncRunsTheCallOnTheScriptHandler() throws Exception {
		run("function onEvent(widget, count, missing) asyncSeen = widget .. count .. tostring(missing) end");
		((Function) VmExecutor.globals.get("onEvent")).executeAsync(new Object[] { "w", 3 });
		// executeAsync only posts the call, so nothing is set until the main looper idles; the
		// missing third argument then arrives as nil, giving "w3nil".
		assertNull(VmExecutor.globals.get("asyncSeen"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("w3nil", VmExecutor.globals.get("asyncSeen"));
	}
}
