/*
 * Runnable that evaluates a script with the platform's evaluateJavascript, stores the returned
 * value in the holder's result and then releases resultSignal. With no web view it releases
 * resultSignal straight away and result keeps its old value, so nothing waiting on the signal is
 * left blocked.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class JsEvalTask implements Runnable {
    private String script;
    final BrowserWidget.ScriptResultHolder owner;

    JsEvalTask(BrowserWidget.ScriptResultHolder owner, String scriptToEvaluate) {
        this.owner = owner;
        this.script = scriptToEvaluate;
    }

    public final void run() {
        if (this.owner.host.webView != null) {
            final BrowserWidget.ScriptResultHolder taskOwner = this.owner;
            this.owner.host.webView.evaluateJavascript(this.script, new ValueCallback<String>() {
                public final void onReceiveValue(String result) {
                    taskOwner.result = result;
                    taskOwner.resultSignal.release();
                }
            });
            return;
        }
        this.owner.resultSignal.release();
    }
}
