/*
 * Runs a script through the host's KonyWeb.evaluateJs and hands the string result to whoever waits
 * on the holder's resultSignal. The anonymous callback keeps a reference back to this task so it
 * can reach the shared holder when the result arrives.
 */
package com.solvavo.api.ui;

/**
 * Same as the evaluateJavascript variant, but goes through KonyWeb.evaluateJs, and always releases
 * the result signal.
 */
final class CordovaEvalJsAndSignalTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder task;

    CordovaEvalJsAndSignalTask(BrowserWidget.ScriptResultHolder task, String script) {
        this.task = task;
        this.script = script;
    }

    public final void run() {
        if (task.host.webView != null) {
            // The result arrives later in onResult, so run can return before the holder is filled.
            task.host.webView.evaluateJs(this.script, new BrowserWidget.ResultCallback() {
                private CordovaEvalJsAndSignalTask owner;

                {
                    this.owner = CordovaEvalJsAndSignalTask.this;
                }

                public final void onResult(String str) {
                    // The result is set before the signal is released so the waiter sees it when it wakes.
                    this.owner.task.result = str;
                    this.owner.task.resultSignal.release();
                }
            });
        } else {
            // With no web view the waiter is released and the holder's result is left as it was.
            task.resultSignal.release();
        }
    }
}
