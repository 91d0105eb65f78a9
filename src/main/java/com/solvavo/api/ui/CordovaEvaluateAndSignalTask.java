/*
 * Runs a script with evaluateJavascript and an Android ValueCallback, stores the returned value in
 * the shared holder, and releases resultSignal so that a thread blocked on it can go on. The
 * callback reaches the holder through a reference to this task.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Evaluates the script and signals the waiting listener once a result, or no web view, is known.
 */
final class CordovaEvaluateAndSignalTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder task;

    CordovaEvaluateAndSignalTask(BrowserWidget.ScriptResultHolder task, String script) {
        this.task = task;
        this.script = script;
    }

    public final void run() {
        if (task.host.webView != null) {
            // The value arrives later in onReceiveValue, so run returns before the result is
            // stored or the signal is released.
            task.host.webView.evaluateJavascript(this.script, new ValueCallback<String>() {
                private CordovaEvaluateAndSignalTask owner;

                {
                    this.owner = CordovaEvaluateAndSignalTask.this;
                }

                public final void onReceiveValue(String str) {
                    // The result is stored before the signal is released so that the woken waiter can read it.
                    this.owner.task.result = str;
                    this.owner.task.resultSignal.release();
                }
            });
        } else {
            // With no web view the signal is still released, so a waiter never blocks forever;
            // the result stays unset.
            task.resultSignal.release();
        }
    }
}
