package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: runs an app script through the JS VM with the given libraries and a "probe" library
 * (probe.name(x) records "name:x"), and keeps the compile status.
 */
public final class AppScript {
	/**
	 * One entry per probe call, in call order, as "name:firstArgument".
	 */
	public final List<String> seen = new ArrayList<String>();
	/**
	 * This stays -1 if the compile callback never runs; callers assert 0.
	 */
	public int status = -1;
	public String message;

	public final JSLibrary probe = new JSLibrary() {
		public String getNameSpace() {
			return "probe";
		}

		public Object[] execute(String name, Object[] args) {
			// Only the first argument is recorded, so a probe call with no arguments would throw.
			// Script numbers arrive as doubles, so 1 is recorded as "1.0".
			seen.add(name + ":" + args[0]);
			return null;
		}
	};

	/** Runs the script in dir/app.js. */
	public void run(Hashtable<String, Object> libraries, File dir, String script) throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
		// This goes into the caller's table, so the caller's Hashtable also holds "probe"
		// afterwards.
		libraries.put("probe", probe);
		vm.initContext(libraries, null);
		Files.write(new File(dir, "app.js").toPath(), script.getBytes("UTF-8"));
		// The callback keeps the compile result. A message is kept too, so assertions can show the
		// script error when the status is not 0.
		vm.compileFile(dir.getPath(), "app.js", (msg, code, ex) -> {
			status = code;
			message = msg;
		});
	}

	public void run(Hashtable<String, Object> libraries, String script) throws Exception {
		// Each call gets a new temporary directory, so the app.js files of different runs never
		// overwrite each other.
		run(libraries, Files.createTempDirectory("js").toFile(), script);
	}
}
