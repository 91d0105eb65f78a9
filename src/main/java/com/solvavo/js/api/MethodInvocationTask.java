/*
 * Packages a method name and its arguments as a Runnable, so that a later run() makes the static
 * CordovaWebWidgetLibrary.invokeMethod call with them.
 */
package com.solvavo.js.api;

final class MethodInvocationTask implements Runnable {

	private CordovaWebWidgetLibrary dispatcher;
	private Object[] args;
	private String methodName;

	MethodInvocationTask(CordovaWebWidgetLibrary dispatcher, String methodName, Object[] args) {
		this.dispatcher = dispatcher;
		this.methodName = methodName;
		this.args = args;
	}

	@Override
	public final void run() {
		CordovaWebWidgetLibrary.invokeMethod(this.methodName, this.args);
	}

}
