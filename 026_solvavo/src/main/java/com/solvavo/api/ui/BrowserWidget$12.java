package com.solvavo.api.ui;

final  class BrowserWidget$12 implements java.lang.Runnable {
    final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request;

    private java.lang.String script;

    BrowserWidget$12(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request, java.lang.String script) {
        this.request = request;
        this.script = script;
    }

    public final void run() {
        // The signal is released on both paths, so a waiting thread is never left blocked. Without
        // a web view, result keeps its previous value.
        if (request.host.webView != null) {
            request.host.webView.evaluateJs(script, new com.solvavo.api.ui.BrowserWidget.ResultCallback() {
                @Override
                public final void onResult(final java.lang.String result) {
                    // Result is written before the release, so a waiter sees it once it acquires.
                    request.result = result;
                    request.resultSignal.release();
                }
            });
            return;
        }
        request.resultSignal.release();
    }
}
