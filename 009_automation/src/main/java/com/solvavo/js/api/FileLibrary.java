/*
 * Exposes file operations to scripts. createInstance wraps a String path or a File in a FileHandle
 * that carries the dispid, and execute runs one operation on a handle passed as the first
 * argument. The id passed to execute is a position in methodNames, which also names the operation
 * in the entry and exit log lines. A result is returned as a one-element array, or as null when
 * the operation produced nothing.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

import automation.FileHandle;

public final class FileLibrary extends JSLibrary {
	
	/**
	 * The position of each name is the id that execute's switch handles, so reordering entries
	 * changes which operation an id runs and which name is logged.
	 */
	private static final String[] methodNames = {
		"copyTo", "moveTo", "remove", "rename", "createFile", "createDirectory", "exists", "getFilesList",
		"isFile", "isDirectory", "read", "write"
	};

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.io";
	}

	/**
	 * Only a String or File first argument yields a handle, and the dispid is passed to it
	 * unchanged; no arguments or any other type gives null.
	 */
	public final Object createInstance(Object[] args, long dispid) {
        
        if (args.length > 0) {
        	Object file = args[0];
            if (file instanceof String) {
                return new FileHandle((String) file,dispid);
            } else if (file instanceof File) {
                return new FileHandle((File) file,dispid);
            }
        }
        return null;
    }
	
 	public final Object[] execute(int id, Object[] args){
 		int cnt = args.length;
 		Object retObject = null;
 		KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " ENTRY kony.io.file."+methodNames[id]);
 		
 		// A missing first argument becomes null and is rejected just below with error code 100,
 		// before any operation runs.
 		FileHandle fileObj = (FileHandle)(cnt>0?args[0]:null);
 		if(fileObj == null)
 		{
 			KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]+" via invalid args");
 			throw new LuaError("File object cannot be null", 100);
 		}
 	
 		switch(id){
 			/*copyTo*/
 			case 0:
 					// Missing trailing arguments are passed as null, so a call with only a
 					// destination gives copyTo(destination, null); moveTo fills its arguments the
 					// same way.
 					retObject = fileObj.copyTo((cnt>1?(String)args[1]:null), (cnt>2?(String)args[2]:null));
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*moveTo*/
 			case 1:
 					retObject = fileObj.moveTo((cnt>1?(String)args[1]:null), (cnt>2?(String)args[2]:null));
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*remove*/
 			case 2:
 					// The flag defaults to false when it is not supplied. Nothing is assigned to
 					// retObject, so this operation always returns null.
 					fileObj.remove((Boolean)(cnt>1?args[1]:Boolean.valueOf(false)));
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*rename*/
 			case 3: 
 					retObject = fileObj.rename((cnt>1?(String)args[1]:null));
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*createFile*/
 			case 4:
 					retObject = fileObj.createFile();
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*createDirectory*/
 			case 5:
 					retObject = fileObj.createDirectory();
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*exists*/
 			case 6:
 					retObject = fileObj.exists();
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*getFilesList*/
 			case 7:
 					retObject = fileObj.getFilesList();
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*isFile*/
 			case 8:
 					retObject = fileObj.isFile();
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*isDirectory*/
 			case 9:
 					retObject = fileObj.isDirectory();
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*read*/
 			case 10:
 					retObject = fileObj.read();
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			/*write*/
 			case 11:
 					// The data argument is passed through untyped, and the flag defaults to false,
 					// so write(data) becomes write(data, false).
 					retObject =  fileObj.write((cnt>1?args[1]:null), (Boolean)(cnt>2?args[2]:Boolean.valueOf(false)));
 					KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib", " EXIT kony.io.file."+methodNames[id]);
 					break;
 			default:
 		}
 		// A null result, as from remove, gives null instead of an array holding null.
 		return retObject!=null?new Object[]{retObject}:null;
	}
}
