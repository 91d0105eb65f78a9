package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Releases a persistent handle of a JS object; posted to the script thread's TaskQueue.
 */
public class JSObjectReleaseTask implements Runnable {
	private final long handle;

	public JSObjectReleaseTask(long handle) {
		this.handle = handle;
	}

	public void run() {
		// Removes the handle from KonyJSVM's table; an unknown handle is ignored.
		KonyJSVM.disposePersistent(handle);
	}
}
