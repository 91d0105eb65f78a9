package com.solvavo.js.api;

/**
 * Runnable for AsyncTaskLibrary that invokes the method and then hands the result to onResult.
 */
final class AsyncTaskInvoker implements Runnable {
        private AsyncTaskLibrary owner;
        private String methodName;
        private Object[] args;

        AsyncTaskInvoker(AsyncTaskLibrary tmpOwner, String methodName, Object[] args) {
            this.owner = tmpOwner;
            this.methodName = methodName;
            this.args = args;
        }

        @Override
        public final void run() {
            Object object;
            // The invoke and the result callback run in order on the same thread.
            object = AsyncTaskLibrary.invokeMethod(this.owner, this.methodName, this.args);
            AsyncTaskLibrary.onResult(this.owner, object);
        }
	}
