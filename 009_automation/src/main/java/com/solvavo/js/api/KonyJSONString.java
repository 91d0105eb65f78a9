/*
 * Wraps a JSON string and its metadata table and hands itself to the shared parser from KonyMain
 * to parse or release. jsObject holds the handle of the matching JS-side object, and 0 means there
 * is none. cleanup releases the object through the parser. finalize instead posts a release task
 * to the JS task queue that was captured at construction.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSObjectReleaseTask;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.TaskQueue;

public class KonyJSONString {
	private String content = null;
	private LuaTable metaData = null;

	/**
	 * Zero means no JS object is attached, and finalize only posts a release task when this is
	 * non-zero.
	 */
	private long jsObject;
	private TaskQueue dispatcher = null;

	public KonyJSONString(String content, LuaTable metaData) {
		this.content = content;
		this.metaData = metaData;
		jsObject = 0l; // Default value assuming this object not
		// initiated by JS
		dispatcher = KonyMain.getJSTaskQueue();
	}

	@Override
	public String toString() {
		return content;
	}

	public boolean parse() {
		return KonyMain.getJSONStringParser().parse(this);
	}

	public void cleanup() {
		KonyMain.getJSONStringParser().release(this);
		// Zeroing the handle after release keeps finalize from posting a second release for the
		// same object.
		jsObject = 0l;
	}

	public String getContent() {
		return content;
	}

	public LuaTable getMetaData() {
		return metaData;

	}

	public void setJSObject(long jsObject) {
		this.jsObject = jsObject;
	}

	public long getJSObject() {
		return jsObject;
	}

	@Override
	protected void finalize() throws Throwable {
		// Release the JS-side object on the JS task queue
		if (jsObject != 0l) {
			dispatcher.post(new JSObjectReleaseTask(jsObject));
		}
	}
}
