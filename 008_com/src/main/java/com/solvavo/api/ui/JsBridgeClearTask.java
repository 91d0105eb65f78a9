package com.solvavo.api.ui;

/**
 * Evaluates a script and delivers the result once to the pending callback arguments.
 */
final class JsBridgeClearTask implements Runnable {
    private String script;
    final BrowserSafeBrowsing.WebEvalState webEvalState;

    JsBridgeClearTask(BrowserSafeBrowsing.WebEvalState owner, String scriptToEvaluate) {
        this.webEvalState = owner;
        this.script = scriptToEvaluate;
    }

    public final void run() {
        if (this.webEvalState.browser.webView != null) {
            this.webEvalState.browser.webView.evaluate(this.script, new BrowserSafeBrowsing.JsCallback() {
                @Override
                public final void onResult(String data) {
                    // Callback runs only while arguments are still set.
                    if (JsBridgeClearTask.this.webEvalState.callbackArgs != null) {
                        BrowserSafeBrowsing.invokeCallback(JsBridgeClearTask.this.webEvalState.browser, data, null, JsBridgeClearTask.this.webEvalState.callbackArgs);
                    }
                    // Clearing the arguments makes a second result for the same state a no-op.
                    JsBridgeClearTask.this.webEvalState.callbackArgs = null;
                }
            });
        }
    }
}
