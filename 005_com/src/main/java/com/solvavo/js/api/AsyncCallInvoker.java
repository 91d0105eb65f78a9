package com.solvavo.js.api;

/**
 * Runnable that performs one deferred AsyncCallLibrary call and then reports its result through
 * the same owner.
 */
final class AsyncCallInvoker implements Runnable {
        private AsyncCallLibrary owner;
        private String methodName;
        private Object[] args;

        AsyncCallInvoker(final AsyncCallLibrary tmpOwner, final String methodName, final Object[] args) {
            this.owner = tmpOwner;
            this.methodName = methodName;
            this.args = args;
            return;
        }

        @Override
        public final void run() {
            Object result;
            // The result is passed to onResult as is, even if it is null.
            result = AsyncCallLibrary.invokeMethod(this.owner, this.methodName, this.args);
            AsyncCallLibrary.onResult(this.owner, result);
        }
	}
