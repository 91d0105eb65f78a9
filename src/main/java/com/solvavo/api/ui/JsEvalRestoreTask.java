/*
 * Runnable that evaluates a script with the platform's evaluateJavascript. It passes the returned
 * value, with a null third argument, to BrowserWidget.handleScriptResult together with the
 * holder's current callback, which is left in place. With no web view the task does nothing.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class JsEvalRestoreTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder owner;

    JsEvalRestoreTask(BrowserWidget.ScriptResultHolder state, String scriptToEvaluate) {
        this.owner = state;
        this.script = scriptToEvaluate;
    }

    public final void run() {
        if (this.owner.host.webView != null) {
            final BrowserWidget.ScriptResultHolder taskOwner = this.owner;
            this.owner.host.webView.evaluateJavascript(this.script, new ValueCallback<String>() {
                public final void onReceiveValue(String result) {
                    BrowserWidget.handleScriptResult(taskOwner.host, result, null, taskOwner.callback);
                }
            });
        }
    }
}
