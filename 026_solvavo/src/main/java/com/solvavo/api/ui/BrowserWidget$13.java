package com.solvavo.api.ui;

final  class BrowserWidget$13 implements java.lang.Runnable {
    final com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request;

    private java.lang.String script;

    BrowserWidget$13(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder request, java.lang.String script) {
        this.request = request;
        this.script = script;
    }

    public final void run() {
        // Without a web view the callback is never invoked and stays set.
        if (request.host.webView != null) {
            request.host.webView.evaluateJs(script, new com.solvavo.api.ui.BrowserWidget.ResultCallback() {
                @Override
                public final void onResult(final java.lang.String s) {
                    // The callback is cleared after the first result, so a repeated onResult
                    // delivers at most once.
                    if (request.callback != null) {
                        BrowserWidget.handleScriptResult(request.host, s, null, request.callback);
                    }
                    request.callback = null;
                }
            });
        }
    }
}
