/*
 * Defers a call to CordovaWebWidgetLibrary.invokeMethod with a stored name and arguments, then
 * writes the returned array to the owner's lastResult, which holds the result only once run has
 * finished.
 */
package com.solvavo.js.api;

final class AsyncCallInvoker implements Runnable {
        private CordovaWebWidgetLibrary owner;
        private String methodName;
        private Object[] args;

        AsyncCallInvoker(final CordovaWebWidgetLibrary tmpOwner, final String methodName, final Object[] args) {
            this.owner = tmpOwner;
            this.methodName = methodName;
            this.args = args;
            return;
        }

        @Override
        public final void run() {
            Object[] result;
            result = CordovaWebWidgetLibrary.invokeMethod(this.methodName, this.args);
            this.owner.lastResult = result;
        }
	}
