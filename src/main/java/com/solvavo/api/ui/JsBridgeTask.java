/*
 * Runnable that evaluates a script through the web view's evaluateJs, stores the returned string
 * in the holder's result and then releases resultSignal. With no web view it releases resultSignal
 * at once and leaves result unchanged, so anything waiting on the signal is freed on both paths.
 */
package com.solvavo.api.ui;

final class JsBridgeTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder owner;

    JsBridgeTask(BrowserWidget.ScriptResultHolder executionContext, String scriptToEvaluate) {
        this.owner = executionContext;
        this.script = scriptToEvaluate;
    }

    public final void run() {
        if (this.owner.host.webView != null) {
            final BrowserWidget.ScriptResultHolder webEvalState = this.owner;
            this.owner.host.webView.evaluateJs(this.script, new BrowserWidget.ResultCallback() {
                @Override
                public final void onResult(String data) {
                    webEvalState.result = data;
                    webEvalState.resultSignal.release();
                }
            });
            return;
        }
        this.owner.resultSignal.release();
    }
}
