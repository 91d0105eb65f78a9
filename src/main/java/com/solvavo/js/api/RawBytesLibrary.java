package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;

import com.solvavo.api.io.RawBytes;

final public class RawBytesLibrary extends com.solvavo.libintf.JSLibrary {

	private static final String[] methodNames={
		"readAsText","getResourcePath"
	};
	
	public String[] getMethods() {
		return methodNames;		
	}
	
	
	public String getNameSpace() {
		return "kony.type";
	}

	public Object[] execute(int methodIndex, Object params[]) {
		
		// methodNames[methodIndex] is read first, so an out-of-range index throws before the
		// params are checked.
		KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " ENTER "+ "kony.types.rawbytes."+methodNames[methodIndex]);
		
		final int paramsLength = params.length;
		int index = 0;
		Object result = null;
		
		// The first parameter must be the RawBytes; any other value throws
		// ClassCastException, and a missing one makes the call return null.
		final RawBytes rawBytes 	 = (RawBytes)((paramsLength>index) ? params[index++]:null);
		
		if(rawBytes == null){
			return null;
		}
		
		switch(methodIndex){
		
		case 0: // readAsText
			result = rawBytes.getText();
			KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " EXIT "+ "kony.types.rawbytes."+methodNames[methodIndex]);
			break;
		case 1: // getResourcePath
			result = rawBytes.getLocation();
			KonyApplication.getKonyLoggerInstance().log(1, "JSRawBytesLib", " EXIT "+ "kony.types.rawbytes."+methodNames[methodIndex]);
			break;
		}
		
		// A null result from the RawBytes becomes a null return rather than an array holding null.
		return (result != null) ? new Object[]{result} : null;
		
	}
	
	/**
	 * A second parameter, when given, must be an Integer, or the cast throws.
	 */
	public Object createInstance(Object[] params, long appInstanceId) {
		if(params.length>1){
			return new RawBytes(params[0], ((Integer)params[1]).intValue(), appInstanceId);
		}else{
			return new RawBytes(params[0], appInstanceId);
		}
	}
}
