/*
 * Builds a new VM for each test with a language library and two test libraries, writes the script
 * as app.js in a temporary directory and compiles it, recording the code and exception the
 * callback receives. The echo library stores the arguments it receives in seen, so tests can check
 * how script values arrive in Java. Other tests check how Java classes and instances appear in the
 * script, and how errors reach both the script and the compile callback.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LanguageLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KonyJavaScriptVMTest {
	private Object[] seen;
	/**
	 * Stays -1 until a compile callback runs. The tests expect 0 for success, 1 for a script error
	 * and 2 for a file that cannot be read.
	 */
	private int status = -1;
	private KonyJSException error;

	/** "t": a name-style library with no method list; echo returns its first argument. */
	private final JSLibrary echo = new JSLibrary() {
		public String getNameSpace() {
			return "test.t";
		}

		// fail and crash throw; any other name echoes args[0], so an unlisted name such as nothing
		// still answers.
		public Object[] execute(String name, Object[] args) {
			if (name.equals("fail")) {
				throw new LuaError(101, "Error", "bad argument");
			}
			if (name.equals("crash")) {
				throw new NullPointerException("no format");
			}
			seen = args;
			return new Object[] {args[0]};
		}
	};

	/** "Thing": a class; its Java object is a table {n}, twice() returns 2n. */
	private final JSLibrary thing = new JSLibrary() {
		public String getNameSpace() {
			return "test";
		}

		public String[] getMethods() {
			return new String[] {"twice"};
		}

		public Object[] execute(String name, Object[] args) {
			// args[0] is the instance table, and n arrives as a Double, so 2n is computed in
			// double.
			return new Object[] {2 * (Double) ((LuaTable) args[0]).getTable("n")};
		}

		public Object createInstance(Object[] args, long handle) {
			LuaTable table = new LuaTable();
			table.setTable("n", args[0]);
			return table;
		}

		/** A class key's library can list more classes: test.Part (made like a Thing). */
		public com.solvavo.libintf.Library[] getClasses() {
			return new com.solvavo.libintf.Library[] {new JSLibrary() {
				public String getNameSpace() {
					return "Part";
				}

				public Object createInstance(Object[] args, long handle) {
					return thing.createInstance(args, handle);
				}

				public Object[] execute(String name, Object[] args) {
					// Returns the name of the method called, which the class test compares
					// against.
					return new Object[] {name};
				}
			}};
		}
	};

	private KonyJavaScriptVM vm(String script) throws Exception {
		KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("lang", new LanguageLib());
		libraries.put("t", echo);
		libraries.put("Thing", thing);
		vm.initContext(libraries, null);
		File dir = Files.createTempDirectory("js").toFile();
		Files.write(new File(dir, "app.js").toPath(), script.getBytes("UTF-8"));
		// The callback receives a code and the exception, if any; status keeps the last code.
		vm.compileFile(dir.getPath(), "app.js", (msg, code, ex) -> {
			status = code;
			error = ex;
		});
		return vm;
	}

	@Test
	public void scriptCallsLibraryAndGetsItsCallbackBack() throws Exception {
		KonyJavaScriptVM vm = vm("var onError = function (m) { return 'handled ' + m; };"
				+ "voltmx.lang.setUncaughtExceptionHandler(onError);"
				+ "if (voltmx.lang.getUncaughtExceptionHandler() !== onError) throw 'not the same function';");
		assertEquals(0, status);
		// The handler is a single wrapper: the VM's function lookup returns the same object, and
		// both execute and invoke through its JS callback run the script function.
		Function handler = KonyMain.getUncaughtExceptionHandler();
		assertEquals("handled boom", handler.execute(new Object[] {"boom"})[0]);
		assertEquals("handled x", handler.invoke(handler.getJSCallback(), new Object[] {"x"}, 0L)[0]);
		assertSame(handler, vm.getFunction("onError"));
	}

	@Test
	public void valuesConvertBothWays() throws Exception {
		// null and undefined both come back as undefined. An unlisted name is callable but not
		// enumerated, and length is treated as a library method.
		vm("if (test.t.echo(null) !== undefined || test.t.echo(undefined) !== undefined) throw 'nil';"
				+ "if (test.t.echo([4, 5]).length !== 2 || test.t.echo({a: 3}).a !== 3) throw 'table';"
				+ "if (test.t.echo(7) !== 7 || typeof test.t.nothing !== 'function' || 'nothing' in test.t) throw 'ns';"
				+ "if (test.t.length('k') !== 'k') throw 'length';"
				+ "test.t.echo(null, undefined, [1, 'a'], {k: 2}, function () {});");
		assertEquals(0, status);
		assertNull(seen[0]);
		assertSame(JSUndefined.jsUndefined, seen[1]);
		LuaTable array = (LuaTable) seen[2];
		assertEquals(2, array.size());
		// A script array arrives as a table keyed 1.0 and 2.0, not from 0.
		assertEquals(1.0, array.getTable(1.0));
		assertEquals("a", array.getTable(2.0));
		assertEquals(2.0, ((LuaTable) seen[3]).getTable("k"));
		// size is 0 for the object with a key, while the array gave 2.
		assertEquals(0, ((LuaTable) seen[3]).size());
		// A script function that returns nothing comes back to Java as null.
		assertNull(((Function) seen[4]).execute(new Object[0]));
	}

	@Test
	public void equalJavaObjectsReachTheScriptAsTwoObjects() throws Exception {
		KonyJavaScriptVM vm = vm("function second(a, b) { test.t.echo(b); }");
		HashMap<String, Object> first = new HashMap<String, Object>();
		HashMap<String, Object> second = new HashMap<String, Object>();
		// The two maps are equal() while empty, yet the second still reaches echo as itself rather
		// than as the first.
		vm.getFunction("second").execute(new Object[] {first, second});
		assertSame(second, seen[0]);
	}

	@Test
	public void classesMakeJavaObjectsWithInstanceMethods() throws Exception {
		// t.n becomes 5, so twice gives 10. test.Part comes from getClasses, and Part's execute
		// answers any method with its name while an unset key reads as undefined. Calling twice on
		// the class passes the given table as args[0].
		vm("var t = new test.Thing(4); t.n = t.n + 1; if (t.twice() !== 10) throw 'method';"
				+ "if (new test.Part(6).n !== 6) throw 'listed class';"
				+ "var p = new test.Part(1); if (p.text !== undefined || p.setText('a') !== 'setText') throw 'unset key';"
				+ "if (test.Thing.twice({n: 2}) !== 4) throw 'static call';");
		assertEquals(0, status);
		// A namespace other than test still yields a Thing instance, here with n 3.0.
		LuaTable made = (LuaTable) KonyJSVM.createJSObject("other.ns.Thing", new Object[] {3.0});
		assertEquals(3.0, made.getTable("n"));
	}

	@Test
	public void errorsReachTheScriptAndTheListener() throws Exception {
		vm("var m; try { test.t.fail(); } catch (e) { m = e.message; } if (m !== 'bad argument') throw m;"
				+ "try { test.t.crash(); } catch (e) { m = e.message; } if (m.indexOf('no format') < 0) throw m;");
		assertEquals(0, status);
		// The syntax error is on the second line, so status is 1 and lineNumber is 2.
		vm("var a = 1;\nvar b = ;");
		assertEquals(1, status);
		assertEquals(2, error.lineNumber);
		// A directory that does not exist gives code 2.
		new KonyJavaScriptVM(null).compileFile("/no/such/dir", "x.js", (msg, code, ex) -> status = code);
		assertEquals(2, status);
	}
}
