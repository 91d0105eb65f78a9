/*
 * A Runnable whose run method calls execute on the WidgetController passed to its constructor.
 */
package com.solvavo.api.ui;

final class ExecutionRunnable implements Runnable {
    private WidgetController target;

    ExecutionRunnable(WidgetController target) {
        this.target = target;
    }

    public void run() {
        this.target.execute();
    }
}
