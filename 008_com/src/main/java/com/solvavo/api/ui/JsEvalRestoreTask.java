package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * Evaluates a script and hands the result to the owner's callback arguments.
 */
final class JsEvalRestoreTask implements Runnable {
    private String script;
    final BrowserSafeBrowsing.WebPageState owner;

    JsEvalRestoreTask(BrowserSafeBrowsing.WebPageState state, String scriptToEvaluate) {
        this.owner = state;
        this.script = scriptToEvaluate;
    }

    public final void run() {
        // With no web view nothing runs and the callback is never invoked.
        if (this.owner.browser.webView != null) {
            final BrowserSafeBrowsing.WebPageState taskOwner = this.owner;
            this.owner.browser.webView.evaluateJavascript(this.script, new ValueCallback<String>() {
                public final void onReceiveValue(String result) {
                    // Result goes straight to the callback; owner.result is not updated here.
                    BrowserSafeBrowsing.invokeCallback(taskOwner.browser, result, null, taskOwner.callbackArgs);
                }
            });
        }
    }
}
