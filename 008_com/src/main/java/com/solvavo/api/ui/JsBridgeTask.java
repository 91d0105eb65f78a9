package com.solvavo.api.ui;

/**
 * Same pattern as JsEvalTask but through the browser's own evaluate bridge and a WebEvalState
 * owner.
 */
final class JsBridgeTask implements Runnable {
    private String script;
    final BrowserSafeBrowsing.WebEvalState owner;

    JsBridgeTask(BrowserSafeBrowsing.WebEvalState executionContext, String scriptToEvaluate) {
        this.owner = executionContext;
        this.script = scriptToEvaluate;
    }

    public final void run() {
        if (this.owner.browser.webView != null) {
            final BrowserSafeBrowsing.WebEvalState webEvalState = this.owner;
            this.owner.browser.webView.evaluate(this.script, new BrowserSafeBrowsing.JsCallback() {
                @Override
                public final void onResult(String data) {
                    webEvalState.result = data;
                    webEvalState.completion.onComplete();
                }
            });
            return;
        }
        // Completion must still fire without a web view, otherwise a waiter would never be
        // released.
        this.owner.completion.onComplete();
    }
}
