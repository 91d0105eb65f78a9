package com.solvavo.api.ui;

final  class BrowserWidget$12 implements java.lang.Runnable {
    final com.solvavo.api.ui.BrowserWidget.ScriptRequest request;

    private java.lang.String script;

    BrowserWidget$12(com.solvavo.api.ui.BrowserWidget.ScriptRequest request, java.lang.String script) {
        this.request = request;
        this.script = script;
    }

    public final void run() {
        if (request.this$0.webView != null) {
            request.this$0.webView.evaluateScript(script, new com.solvavo.api.ui.BrowserWidget.ResultCallback() {
                @Override
                public final void onResult(final java.lang.String result) {
                    request.result = result;
                    request.resultSignal.release();
                }
            });
            return;
        }
        request.resultSignal.release();
    }
}
