/*
 * Part of the remote-debugger stand-in (see JSDebugAgent): no debugger can attach, so there is
 * nothing to wait for and no waiting alert is shown.
 */
package com.solvavo.js.debug;

import android.util.Log;

import com.solvavo.vmintf.DebuggerWaitListener;

public final class DebuggerWaitControl {
	private DebuggerWaitControl() {
	}

	/** Would show "waiting for debugger" with a cancel button; the stand-in only logs. */
	public static void showDebuggerWaitingAlert(DebuggerWaitListener listener) {
		// The listener is never called back, and the method returns at once.
		Log.i("DebuggerWaitControl", "remote debugging is not available; not waiting for a debugger");
	}
}
