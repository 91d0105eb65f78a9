package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Evaluates the script and passes the value to the task's pending callback through access$500.
 */
final class CordovaWebView$6 implements Runnable {
    private String script;
    final CordovaWebView.ScriptTask task;

    CordovaWebView$6(CordovaWebView.ScriptTask task, String script) {
        this.task = task;
        this.script = script;
    }

    public final void run() {
        // With no web view nothing runs and the pending callback is never invoked.
        if (this.task.view.webView != null) {
            this.task.view.webView.evaluateJavascript(this.script, new ValueCallback<String>() {
                private CordovaWebView$6 owner;

                {
                    this.owner = CordovaWebView$6.this;
                }

                public final void onReceiveValue(String value) {
                    CordovaWebView.access$500(this.owner.task.view, value, null, this.owner.task.pendingCallback);
                }
            });
        }
    }
}
