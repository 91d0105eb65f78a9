/*
 * Holds an owner task, a function name and arguments, and when run passes all three to
 * AsyncJsTask.invoke on whichever thread runs it.
 */
package com.solvavo.js.api;

final class DispatchTask implements Runnable {
    private String functionName;
    private Object[] args;
    private AsyncJsTask owner;

    DispatchTask(AsyncJsTask owner, String functionName, Object[] args) {
        this.owner = owner;
        this.functionName = functionName;
        this.args = args;
    }

    public final void run() {
        AsyncJsTask.invoke(this.owner, this.functionName, this.args);
    }
}
