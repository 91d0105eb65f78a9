package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * Base of the Java objects that back script objects (kony.types.RawBytes, kony.io.File, kony.image.Image ...).
 * It keeps the handle of the script-side object it belongs to; subclasses answer property reads through getTable.
 */
public class KonyJSObject extends LuaTable {
	/** Handle of the script-side object (0 = none). */
	protected long jsObjectId;

	public long getJSObject() {
		return jsObjectId;
	}

	/**
	 * The handle is stored as given. 0 stands for no script-side object.
	 */
	public void setJSObject(long jsObject) {
		jsObjectId = jsObject;
	}

	/**
	 * The value handed to the script for this object. The engine wraps a plain Java object itself, so
	 * the object is its own script value unless a subclass makes a dedicated one.
	 */
	public Object createJSObject() {
		return this;
	}
}
