/*
 * Backs the RawBytes JS type. createInstance wraps the constructor arguments in a RawBytes tied to
 * its JS object, and execute runs instance methods on the RawBytes passed as params[0]. Each
 * getter's value is returned in a one-element array. clear, unknown names, a null value and a
 * missing receiver all give null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;

public final class RawBytesLib extends JSLibrary {

	/**
	 * Only these two are declared as methods, although execute also handles getContentType, clear
	 * and clone.
	 */
	private static final String[] methodNames = {
		"readAsText",
		"getResourcePath"
	};

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "voltmx.type";
	}

	@Override
	public Object[] execute(String actionName, Object[] params) {
		Object result = null;
		KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " ENTER kony.types.rawbytes." + actionName );
		int len = params.length;
		// An empty array gives a null buffer and an early null return. A first argument that is
		// not a RawBytes throws ClassCastException here.
		RawBytes buffer = (RawBytes)((len > 0)? params[0] : null);
		if (buffer == null) {
			return null;
		}
		switch (actionName.intern()) {
		case "readAsText":
			result = buffer.getText();
			KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + actionName );
			break;
		case "getResourcePath":
			result = buffer.getLocation();
			KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + actionName );
			break;
		case "getContentType":
			result = buffer.getContentType();
			KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + actionName );
			break;
		case "clear":
			buffer.clear();
			break;
		case "clone":
			result = buffer.copyToJSObject();
			KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + actionName );
			break;
		default:
		}

		// A getter that returns null is reported the same way as clear: null instead of a
		// one-element array.
		if (result != null) {
			return new Object[] {result};
		}
		return null;
	}

	@Override
	public Object createInstance(Object[] params, long jsObject) {
		RawBytes rawBytes = null;
		// The second argument is a size that may arrive as a Double or an Integer, and a Double is
		// truncated by intValue, so 16.7 becomes 16. Any other type throws ClassCastException.
		if(params.length > 1) {
			int size = 0;
			if(params[1] instanceof Double) {
				size = ((Double) params[1]).intValue();
			} else {
				size = ((Integer) params[1]).intValue();
			}
			rawBytes = new RawBytes(params[0], size, jsObject);
		} else {
			// params[0] is read here too, so an empty argument array throws
			// ArrayIndexOutOfBoundsException.
			rawBytes = new RawBytes(params[0], jsObject);
		}
		return rawBytes;
	}

}
