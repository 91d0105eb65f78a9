/*
 * Runs a script through the host's KonyWeb.evaluateJs and routes the string result to the holder's
 * pending callback through BrowserWidget.handleScriptResult, passing null as the third argument.
 * The holder is shared, so clearing its callback stops delivery for every result that arrives
 * after that.
 */
package com.solvavo.api.ui;

/**
 * Delivers the script result to the pending callback at most once.
 */
final class CordovaEvalJsToCallbackTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder task;

    CordovaEvalJsToCallbackTask(BrowserWidget.ScriptResultHolder task, String script) {
        this.task = task;
        this.script = script;
    }

    public final void run() {
        // Without a web view nothing is evaluated, and the callback is neither called nor cleared.
        if (task.host.webView != null) {
            task.host.webView.evaluateJs(this.script, new BrowserWidget.ResultCallback() {
                private CordovaEvalJsToCallbackTask owner;

                {
                    this.owner = CordovaEvalJsToCallbackTask.this;
                }

                public final void onResult(String str) {
                    // The callback may already be cleared, in which case the result is dropped.
                    if (this.owner.task.callback != null) {
                        BrowserWidget.handleScriptResult(this.owner.task.host, str, null, this.owner.task.callback);
                    }
                    // Clearing the callback after use keeps a repeated onResult from delivering
                    // the result a second time.
                    this.owner.task.callback = null;
                }
            });
        }
    }
}
