package com.solvavo.api.ui;

final  class BrowserWidget$11 implements java.lang.Runnable {
    final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder;

    private java.lang.String script;

    BrowserWidget$11(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder, java.lang.String script) {
        this.holder = holder;
        this.script = script;
    }

    public final void run() {
        // With no web view the script is skipped and the holder's callback is never invoked.
        if (holder.host.webView != null) {
            holder.host.webView.evaluateJavascript(script, new android.webkit.ValueCallback<java.lang.String>() {
                public final void onReceiveValue(final java.lang.String s) {
                    // The error argument is always null; the raw evaluation result goes straight
                    // to the holder's callback.
                    BrowserWidget.handleScriptResult(holder.host, s, null, holder.callback);
                }
            });
        }
    }
}
