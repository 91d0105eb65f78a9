package com.solvavo.vmintf;

/**
 * Receives the events of the "waiting for debugger" alert.
 */
public interface DebuggerWaitListener {
	/**
	 * Gets the seconds left in the wait.
	 */
	void onProgress(int secondsLeft);

	void onCancel();

	void disconnectDebugger();
}
