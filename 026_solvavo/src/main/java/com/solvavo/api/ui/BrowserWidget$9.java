package com.solvavo.api.ui;

final  class BrowserWidget$9 implements java.lang.Runnable {
    final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder;

    private java.lang.String script;

    BrowserWidget$9(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder, java.lang.String script) {
        this.holder = holder;
        this.script = script;
    }

    public final void run() {
        if (holder.host.webView != null) {
            holder.host.webView.evaluateJavascript(script, new android.webkit.ValueCallback<java.lang.String>() {
                public final void onReceiveValue(final java.lang.String s) {
                    // Result is stored before the release, so the thread that acquires the signal
                    // reads the value.
                    holder.result = s;
                    holder.resultSignal.release();
                }
            });
            return;
        }
        // Released even without a web view so the waiter never blocks; result then stays
        // unchanged.
        holder.resultSignal.release();
    }
}
