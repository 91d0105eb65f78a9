package com.solvavo.api.io;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public final class FileArray extends KonyJSObject {
	
	private File[] files;
	
	public FileArray(File[] files, long nativeHandle) {
		this.files = files;
		this.jsObjectId = nativeHandle;
	}
	
	/**
	 * 
	 * Retrieves the file contained at index in the fileArray. 
	 * 
	 * @param index index to retrieve the file
	 * 
	 * @return File obj if the index is valid, null otherwise.
	 */
	public final StorageFile getFile(int index) {
		// A null files array throws NullPointerException here, unlike getTable, which reports
		// length 0.
		if(index < 0 || index >= files.length) {
			return null;
		}
		return (StorageFile) KonyJSVM.createJSObject("kony.io.File", new Object[]{files[index]});
	}
	
	/**
	 * Returns the length of this fileArray.
	 */
	@Override
	public final Object getTable(Object index) {
		Object res = null;
		// Interned so the identity comparison with "length" works; any other key yields null.
		String key = ((String)index).intern();
		if(key == "length") {
			res = files != null ? files.length : 0;
		}
		return res; 
	}
}
