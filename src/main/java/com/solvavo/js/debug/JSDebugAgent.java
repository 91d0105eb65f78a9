/*
 * Stand-in for the remote JS debugger agent (the original spoke the Chrome debugging protocol on
 * a port). This one does nothing over the network: it never opens a socket, no debugger can
 * attach, and start/stop/disconnectDebugger only track and log its state.
 */
package com.solvavo.js.debug;

import android.util.Log;

public class JSDebugAgent {
	private final int port;
	private final Object scriptContext;
	private boolean running;

	public JSDebugAgent(int port) {
		this.port = port;
		this.scriptContext = null;
	}

	public JSDebugAgent(Object scriptContext) {
		// -1 marks an agent built from a script context; the port only appears in the log.
		this.port = -1;
		this.scriptContext = scriptContext;
	}

	public void start() {
		running = true;
		Log.i("JSDebugAgent", "debugger stand-in started (port " + port + ", context " + scriptContext
				+ "); remote debugging is not available");
	}

	public void stop() {
		running = false;
		Log.i("JSDebugAgent", "debugger stand-in stopped");
	}

	public void disconnectDebugger() {
		// Before start or after stop this does nothing, not even logging.
		if (running) {
			Log.i("JSDebugAgent", "no remote debugger is attached to disconnect");
		}
	}
}
