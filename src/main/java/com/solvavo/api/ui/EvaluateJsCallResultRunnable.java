/*
 * Runs a script through the host web view's evaluateJs and passes the result, together with the
 * holder's callback, to BrowserWidget.handleScriptResult. The callback is then cleared, so any
 * later result does not reach it. Nothing runs when the host has no web view.
 */
package com.solvavo.api.ui;

final class EvaluateJsCallResultRunnable implements Runnable {

    final BrowserWidget.ScriptResultHolder holder;

    private String script;

    EvaluateJsCallResultRunnable(BrowserWidget.ScriptResultHolder holder, String script) {
        this.holder = holder;
        this.script = script;
    }

    @Override
    public final void run() {
        if (holder.host.webView != null) {
            holder.host.webView.evaluateJs(script, new BrowserWidget.ResultCallback() {

                private EvaluateJsCallResultRunnable runnable;

                {
                    runnable = EvaluateJsCallResultRunnable.this;
                }

                @Override
                public final void onResult(String result) {
                    if (runnable.holder.callback != null) {
                        BrowserWidget.handleScriptResult(runnable.holder.host, result, null, runnable.holder.callback);
                    }
                    runnable.holder.callback = null;
                }
            });
        }
    }
}
