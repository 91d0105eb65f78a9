package com.solvavo.api.ui;

/**
 * Same as the evaluateJavascript variant, but goes through ScriptEvaluator, and always notifies
 * the listener.
 */
final class CordovaWebView$7 implements Runnable {
    private String script;
    final CordovaWebView.BridgeScriptTask task;

    CordovaWebView$7(CordovaWebView.BridgeScriptTask task, String script) {
        this.task = task;
        this.script = script;
    }

    public final void run() {
        if (task.view.webView != null) {
            task.view.webView.evaluateScript(this.script, new ScriptEvaluator.ResultCallback() {
                private CordovaWebView$7 owner;

                {
                    this.owner = CordovaWebView$7.this;
                }

                public final void onResult(String str) {
                    // The result is set before notifyDone so the waiter sees it when it wakes.
                    this.owner.task.result = str;
                    this.owner.task.listener.notifyDone();
                }
            });
        } else {
            task.listener.notifyDone();
        }
    }
}
