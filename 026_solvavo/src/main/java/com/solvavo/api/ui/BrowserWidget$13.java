package com.solvavo.api.ui;

final  class BrowserWidget$13 implements java.lang.Runnable {
    final com.solvavo.api.ui.BrowserWidget.ScriptRequest request;

    private java.lang.String script;

    BrowserWidget$13(com.solvavo.api.ui.BrowserWidget.ScriptRequest request, java.lang.String script) {
        this.request = request;
        this.script = script;
    }

    public final void run() {
        if (request.this$0.webView != null) {
            request.this$0.webView.evaluateScript(script, new com.solvavo.api.ui.BrowserWidget.ResultCallback() {
                @Override
                public final void onResult(final java.lang.String s) {
                    if (request.callback != null) {
                        com.solvavo.api.ui.BrowserWidget.access$700(request.this$0, s, null, request.callback);
                    }
                    request.callback = null;
                }
            });
        }
    }
}
