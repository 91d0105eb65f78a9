package com.solvavo.api.ui;

/**
 * Delivers the script result to the pending callback at most once.
 */
final class CordovaWebView$8 implements Runnable {
    private String script;
    final CordovaWebView.BridgeScriptTask task;

    CordovaWebView$8(CordovaWebView.BridgeScriptTask task, String script) {
        this.task = task;
        this.script = script;
    }

    public final void run() {
        if (task.view.webView != null) {
            task.view.webView.evaluateScript(this.script, new ScriptEvaluator.ResultCallback() {
                private CordovaWebView$8 owner;

                {
                    this.owner = CordovaWebView$8.this;
                }

                public final void onResult(String str) {
                    // The callback may already be cleared, in which case the result is dropped.
                    if (this.owner.task.pendingCallback != null) {
                        CordovaWebView.access$500(this.owner.task.view, str, null, this.owner.task.pendingCallback);
                    }
                    // Clearing the callback after use keeps a repeated onResult from delivering
                    // the result a second time.
                    this.owner.task.pendingCallback = null;
                }
            });
        }
    }
}
