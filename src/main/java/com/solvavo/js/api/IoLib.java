/*
 * Implements a single unzip function that validates its source and destination path arguments and
 * hands the extraction to a zip utility. Any other method name does nothing apart from the entry
 * and exit log lines and returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.ZipUtils;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class IoLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "voltmx.io";
	}

	@Override
	public Object[] execute(String methodName, Object[] args) {
		Object[] retArgs = null;
		KonyApplication.getKonyLoggerInstance().log(1,"JSIoLib", " ENTRY  voltmx.io.unzip");

		/**
		 *voltmx.io.unzip(sourcePath, destinationFolder)
		 *
		 * Extracts contents of a Zip file to a folder.
		 *
		 * Arguments:
		 * 		1. Path of source Zip file.
		 * 		2. Path of destination Folder.
		 */
		if (methodName.intern() == "unzip"){
			String sourcePath = null;
			String destPath = null;
			// Fewer than two arguments fail with code 100 before the types are checked, and a
			// non-string path then fails with code 101.
			if (args.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.io.unzip()");
			}
			if (args.length > 0 && args[0] instanceof String){
				sourcePath = (String) args[0];
			}
			if (args.length > 1 && args[1] instanceof String){
				destPath = (String) args[1];
			}
			if (sourcePath == null || destPath == null) {
				throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.io.unzip()");
			}
			// Both paths must already exist; the destination folder is not created here, and a
			// missing source or destination raises code 100.
			File source = new File(sourcePath);
			if(!source.exists()){
				throw new LuaError(100, "Error", "Source file missing for voltmx.io.unzip()");
			}
			File destinatonPath = new File(destPath);
			if(!destinatonPath.exists()){
				throw new LuaError(100, "Error", "Destination folder missing for voltmx.io.unzip()");
			}

			// An IOException during extraction is rethrown as a LuaError with code 100 carrying
			// its message; a successful unzip returns null.
			try { ZipUtils.unzip(source,destPath); } catch (java.io.IOException e) { throw new LuaError(100, "Error", "voltmx.io.unzip failed: " + e.getMessage()); }
		}
		
		KonyApplication.getKonyLoggerInstance().log(1,"JSIoLib"," EXIT  voltmx.io.unzip");
		return retArgs;
	}

}
