/*
 * Runs a script with evaluateJavascript and an Android ValueCallback, then forwards the value to
 * the holder's callback through BrowserWidget.handleScriptResult, passing null as the third
 * argument.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Evaluates the script and passes the value to the task's pending callback through BrowserWidget.handleScriptResult.
 */
final class CordovaEvaluateToCallbackTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder task;

    CordovaEvaluateToCallbackTask(BrowserWidget.ScriptResultHolder task, String script) {
        this.task = task;
        this.script = script;
    }

    public final void run() {
        // With no web view nothing runs and the pending callback is never invoked.
        if (this.task.host.webView != null) {
            this.task.host.webView.evaluateJavascript(this.script, new ValueCallback<String>() {
                private CordovaEvaluateToCallbackTask owner;

                {
                    this.owner = CordovaEvaluateToCallbackTask.this;
                }

                public final void onReceiveValue(String value) {
                    // The callback is read from the holder when the value arrives and is passed on
                    // as it is; the holder's callback is not cleared afterwards.
                    BrowserWidget.handleScriptResult(this.owner.task.host, value, null, this.owner.task.callback);
                }
            });
        }
    }
}
