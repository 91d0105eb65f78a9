/*
 * Exposes RawBytes operations to scripts: createInstance builds a RawBytes from a source plus an
 * optional buffer size, and execute takes that object as the first argument and dispatches on the
 * method name. Besides the two names listed by getMethods, execute also handles clear,
 * getContentType and clone, and it returns the result wrapped in a one-element array, or null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;

/**
 * JSLibrary glue class for kony.types.rawbytes namespace.
 * 
 *
 */
public final class RawBytesLib extends JSLibrary {
	/**
	 * API names exposed by this library.
	 */
	private static final String[] methodNames = new String[] { "readAsText", "getResourcePath" };

	@Override
	public final String[] getMethods() {
		return methodNames;
	}
	
	@Override
	public final String getNameSpace() {
		return "kony.type";
	}
	
	@Override
	public final Object[] execute(String method, Object[] argArray) {
		KonyApplication k = KonyApplication.getKonyLoggerInstance();
		
		Object ret = null;
		Object arg;
		RawBytes bytes;

		k.log(1, "JSRawBytesLib", " ENTER kony.types.rawbytes." + method);
		
		arg = (argArray.length > 0 ) ? argArray[0] : null;
		// A first argument that is not a RawBytes throws ClassCastException here. A missing or
		// null argument falls through to the null return below.
		bytes = (RawBytes)arg;
		
		if (bytes == null) {
			return null;
		}
		
		// Interning lets the == comparisons below match the interned string literals.
		method = method.intern();
		
		if (method == "readAsText") {
			ret = bytes.readText();
			k.log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
		}
		else if (method == "getResourcePath") {
			ret = bytes.getSource();
			k.log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
		}
		else if (method == "clear") {
			bytes.clear();
		}
		else if (method == "getContentType") {
			ret = bytes.getContentType();
			k.log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
		}
        else if(method == "clone"){
            ret = bytes.cloneAsJSObject();
            k.log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
        }
				
		// clear yields no value, so it returns null, and it writes no EXIT log line.
		return ret != null ? new Object[] { ret } : null;
	}

	@Override
	public final Object createInstance(Object[] argArray, long requestId) {
		RawBytes ret;
		
		if (argArray.length > 1) {
			// A Double size is truncated (2.9 becomes 2). Any other value must be an Integer or
			// the cast throws.
			int bufferSize = (argArray[1] instanceof Double) ? ((Double)argArray[1]).intValue() : (Integer)argArray[1];
			ret = new RawBytes(argArray[0], bufferSize, requestId);
		} else {
			ret = new RawBytes(argArray[0], requestId);
		}
		
		return ret;
	}
}
