/*
 * Runs CordovaWebWidgetLibrary.invokeMethod with the captured method name and arguments when
 * executed, and stores the result array in the owner's shared lastResult field.
 */
package com.solvavo.js.api;

final class AsyncTaskInvoker implements Runnable {
        private CordovaWebWidgetLibrary owner;
        private String methodName;
        private Object[] args;

        AsyncTaskInvoker(CordovaWebWidgetLibrary tmpOwner, String methodName, Object[] args) {
            this.owner = tmpOwner;
            this.methodName = methodName;
            this.args = args;
        }

        @Override
        public final void run() {
            Object[] object;
            object = CordovaWebWidgetLibrary.invokeMethod(this.methodName, this.args);
            this.owner.lastResult = object;
        }
	}
