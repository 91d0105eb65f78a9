package com.solvavo.vmintf;

import android.os.Build;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The script VM: a Rhino global scope holding the runtime's libraries as namespace objects.
 * Scripts run on the thread that calls in.
 */
public class KonyJavaScriptVM {

	/** Reports how a script file went: 0 ran, 1 script error (ex filled), 2 file not found. */
	public interface FileCompileListener {
		void onFileCompiled(String statusMsg, int statusCode, KonyJSException ex);
	}

	/** The number of libraries the registry offers. */
	public static int librariesLength;

	/** The newest VM; KonyJSVM's statics and compileLibraries use it. */
	static volatile KonyJavaScriptVM current;

	static final ContextFactory FACTORY = new ContextFactory() {
		@Override
		protected void onContextCreated(Context cx) {
			super.onContextCreated(cx);
			// Interpreted mode: Android cannot load generated class files.
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
		}
	};

	private final android.content.Context context;
	LibraryNamespace scope;
	/** The folder the main script (the first file run) was read from; importScripts reads there. */
	private String scriptDir;
	/** Constructors by their last name segment, for createJSObject's fallback lookup. */
	final Map<String, LibraryClass> classes = new HashMap<String, LibraryClass>();
	/**
	 * The JS object of each Java object (by identity: two equal objects get one each) and the Function of each
	 * JS function, while both live.
	 */
	private final Map<Identity, WeakReference<NativeInstance>> wrappers = new WeakHashMap<Identity, WeakReference<NativeInstance>>();
	private final Map<Object, WeakReference<JSFunction>> functions = new WeakHashMap<Object, WeakReference<JSFunction>>();

	public KonyJavaScriptVM(android.content.Context context) {
		this.context = context;
		current = this;
	}

	public static String getAppNativeAbi() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	/**
	 * Makes a fresh global scope and binds the libraries of libraryTable: a Map of name to
	 * name-style library, or a Library[] (null slots skipped). The debug agent is not used.
	 */
	public void initContext(Object libraryTable, Object debugAgent) {
		Context cx = FACTORY.enterContext();
		try {
			LibraryNamespace global = new LibraryNamespace(this);
			cx.initSafeStandardObjects(global);
			BaseFunction print = new Print();
			ScriptableObject.putProperty(global, "print", print);
			Scriptable console = cx.newObject(global);
			ScriptableObject.putProperty(console, "log", print);
			ScriptableObject.putProperty(global, "console", console);
			scope = global;
			classes.clear();
			bindTable(libraryTable);
		} finally {
			Context.exit();
		}
	}

	/** args = {libraryTable, debugAgent}: binds those libraries into the current scope. */
	public void initAutomationVM(Object[] args) {
		if (scope == null) {
			initContext(args[0], args.length > 1 ? args[1] : null);
			return;
		}
		FACTORY.enterContext();
		try {
			bindTable(args[0]);
		} finally {
			Context.exit();
		}
	}

	/** Binds one more library into the live scope; kind and flag (2, false from the callers) do not change how. */
	public void registerLibrary(Library library, int kind, boolean flag) {
		FACTORY.enterContext();
		try {
			new LibraryBinder(this, scope()).bind(library, null);
		} finally {
			Context.exit();
		}
	}

	private void bindTable(Object table) {
		LibraryBinder binder = new LibraryBinder(this, scope);
		if (table instanceof Library[]) {
			for (Library lib : (Library[]) table) {
				if (lib != null) {
					bind(binder, lib, null);
				}
			}
		} else if (table instanceof Map) {
			for (Map.Entry<?, ?> e : new ArrayList<Map.Entry<?, ?>>(((Map<?, ?>) table).entrySet())) {
				if (e.getValue() instanceof Library) {
					bind(binder, (Library) e.getValue(), (String) e.getKey());
				}
			}
		} else if (table != null) {
			throw new IllegalArgumentException("Not a library table: " + table.getClass().getName());
		}
	}

	/** A library that cannot be made or bound is left out; the others still bind. */
	private static void bind(LibraryBinder binder, Library library, String key) {
		try {
			binder.bind(library, key);
		} catch (RuntimeException | LinkageError e) {
			KonyApplication.getKonyLoggerInstance().log(6, "KonyJavaScriptVM", "Library " + (key != null ? key : library.getClass().getName()) + " not bound: " + e);
		}
	}

	LibraryNamespace scope() {
		if (scope == null) {
			initContext(null, null);
		}
		return scope;
	}

	/** Runs the script dir/file (on disk, else in the assets as dir/file or file). */
	public void compileFile(String dir, String file, FileCompileListener listener) {
		if (scriptDir == null) {
			scriptDir = dir;
		}
		String source = readScript(dir, file);
		if (source == null) {
			if (listener != null) {
				listener.onFileCompiled(file, 2, null);
			}
			return;
		}
		KonyJSException error = null;
		Context cx = FACTORY.enterContext();
		try {
			cx.evaluateString(scope(), source, file, 1, null);
		} catch (RhinoException e) {
			error = toKonyException(e, file);
		} finally {
			Context.exit();
		}
		report(listener, file, error);
	}

	/** Runs the library scripts of a bundle in order on the current VM. */
	public static void compileLibraries(String bundle, String[] files, FileCompileListener listener) {
		for (String file : files) {
			current.compileFile(bundle, file, listener);
		}
	}

	/**
	 * Loads scriptName through the global JS function loaderFunction ("require"); without such a
	 * function the file itself is run, from the main script's folder.
	 */
	public void compileScript(String loaderFunction, String scriptName, FileCompileListener listener) {
		KonyJSException error = null;
		Context cx = FACTORY.enterContext();
		try {
			Object loader = lookup(loaderFunction);
			if (!(loader instanceof org.mozilla.javascript.Function)) {
				compileFile(scriptDir, scriptName, listener);
				return;
			}
			((org.mozilla.javascript.Function) loader).call(cx, scope, scope, new Object[] {scriptName});
		} catch (RhinoException e) {
			error = toKonyException(e, scriptName);
		} finally {
			Context.exit();
		}
		report(listener, scriptName, error);
	}

	/** The JS function at a dotted path of the global scope, or null. */
	public Function getFunction(String dottedName) {
		FACTORY.enterContext();
		try {
			Object fn = lookup(dottedName);
			return fn instanceof org.mozilla.javascript.Function ? (Function) JSValues.toJava(this, fn) : null;
		} finally {
			Context.exit();
		}
	}

	/** what 1 or 7: runs the Function in obj with its Bundle arguments, as the script handler does. */
	public void processMessage(Message msg) throws Exception {
		KonyMain.getHandler().handleMessage(msg);
	}

	/** Follows a dotted path from the global scope; names absent there give null. */
	Object lookup(String dottedName) {
		Object value = scope();
		for (String name : dottedName.split("\\.")) {
			if (!(value instanceof Scriptable) || !ScriptableObject.hasProperty((Scriptable) value, name)) {
				return null;
			}
			value = ScriptableObject.getProperty((Scriptable) value, name);
		}
		return value;
	}

	/** The JS object of a Java object, made on first use. */
	synchronized NativeInstance wrap(Object javaObject) {
		WeakReference<NativeInstance> known = wrappers.get(new Identity(javaObject));
		NativeInstance instance = known == null ? null : known.get();
		if (instance == null) {
			instance = new NativeInstance(this, null, javaObject);
			instance.setParentScope(scope());
			instance.setPrototype(ScriptableObject.getObjectPrototype(scope));
			remember(javaObject, instance);
		}
		return instance;
	}

	synchronized void remember(Object javaObject, NativeInstance instance) {
		instance.key = new Identity(javaObject);
		wrappers.put(instance.key, new WeakReference<NativeInstance>(instance));
	}

	/** A Java object as a key by identity; its JS object holds it, so the entry lasts while that lives. */
	static final class Identity {
		private final Object object;

		Identity(Object object) {
			this.object = object;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Identity && ((Identity) other).object == object;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(object);
		}
	}

	/** The Function of a JS function, the same one each time. */
	synchronized Function toFunction(org.mozilla.javascript.Function target) {
		WeakReference<JSFunction> known = functions.get(target);
		JSFunction function = known == null ? null : known.get();
		if (function == null) {
			function = new JSFunction(this, target);
			functions.put(target, new WeakReference<JSFunction>(function));
		}
		return function;
	}

	private String readScript(String dir, String file) {
		boolean hasDir = dir != null && dir.length() > 0;
		try {
			File onDisk = hasDir ? new File(dir, file) : new File(file);
			if (onDisk.isFile()) {
				return read(new FileInputStream(onDisk));
			}
			if (context == null) {
				return null;
			}
			if (hasDir) {
				try {
					return read(context.getAssets().open(dir + "/" + file));
				} catch (IOException notInDir) {
					// tried next without the directory
				}
			}
			return read(context.getAssets().open(file));
		} catch (IOException e) {
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** A script error as the compile listener and ErrorDialogManager take it; file where the error names none. */
	public static KonyJSException toKonyException(RhinoException e, String file) {
		String name = e.sourceName() != null ? e.sourceName() : file;
		return new KonyJSException(e.details(), name, e.lineSource(), e.lineNumber(), e.getScriptStackTrace());
	}

	/** 0 with the file name, or 1 with the error's message and the error. */
	private static void report(FileCompileListener listener, String file, KonyJSException error) {
		if (listener != null) {
			listener.onFileCompiled(error == null ? file : error.message, error == null ? 0 : 1, error);
		}
	}

	/** The script's print and console.log: the arguments, space separated, on System.out. */
	private static final class Print extends BaseFunction {
		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < args.length; i++) {
				line.append(i > 0 ? " " : "").append(Context.toString(args[i]));
			}
			System.out.println(line);
			return Context.getUndefinedValue();
		}
	}

	/** A KonyJSONString's content as a JS object, pinned under a handle the string keeps; false when it is not JSON. */
	public boolean parse(com.solvavo.js.api.KonyJSONString json) {
		Context cx = FACTORY.enterContext();
		try {
			json.setJSObject(KonyJSVM.register(new org.mozilla.javascript.json.JsonParser(cx, scope()).parseValue(json.getContent()), true));
			return true;
		} catch (org.mozilla.javascript.json.JsonParser.ParseException e) {
			return false;
		} finally {
			Context.exit();
		}
	}

	/** Lets go of the JS object parse made for the string. */
	public void release(com.solvavo.js.api.KonyJSONString json) {
		KonyJSVM.disposePersistent(json.getJSObject());
	}
}
