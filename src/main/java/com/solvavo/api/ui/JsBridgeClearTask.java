/*
 * Runnable that evaluates a script through the holder's web view with evaluateJs, then passes the
 * result to BrowserWidget.handleScriptResult with the holder's callback. The callback is cleared
 * after the first result arrives, so it fires at most once. With no web view nothing runs and the
 * callback stays set.
 */
package com.solvavo.api.ui;

final class JsBridgeClearTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder webEvalState;

    JsBridgeClearTask(BrowserWidget.ScriptResultHolder owner, String scriptToEvaluate) {
        this.webEvalState = owner;
        this.script = scriptToEvaluate;
    }

    public final void run() {
        if (this.webEvalState.host.webView != null) {
            this.webEvalState.host.webView.evaluateJs(this.script, new BrowserWidget.ResultCallback() {
                @Override
                public final void onResult(String data) {
                    if (JsBridgeClearTask.this.webEvalState.callback != null) {
                        BrowserWidget.handleScriptResult(JsBridgeClearTask.this.webEvalState.host, data, null, JsBridgeClearTask.this.webEvalState.callback);
                    }
                    JsBridgeClearTask.this.webEvalState.callback = null;
                }
            });
        }
    }
}
