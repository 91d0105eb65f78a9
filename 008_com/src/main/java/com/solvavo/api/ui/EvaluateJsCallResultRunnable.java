package com.solvavo.api.ui;

/**
 * Sends the evaluateJsCall result at most once, because callbackRef is cleared after the first
 * result.
 */
final class EvaluateJsCallResultRunnable implements Runnable {

    final WebViewWidget.JsCallHolder holder;

    private String script;

    EvaluateJsCallResultRunnable(WebViewWidget.JsCallHolder holder, String script) {
        this.holder = holder;
        this.script = script;
    }

    @Override
    public final void run() {
        if (holder.widget.webView != null) {
            holder.widget.webView.evaluateJsCall(script, new BrowserSafeBrowsing.JsCallback() {

                private EvaluateJsCallResultRunnable runnable;

                {
                    runnable = EvaluateJsCallResultRunnable.this;
                }

                @Override
                public final void onResult(String result) {
                    if (runnable.holder.callbackRef != null) {
                        WebViewWidget.sendJsResult(runnable.holder.widget, result, null, runnable.holder.callbackRef);
                    }
                    runnable.holder.callbackRef = null;
                }
            });
        }
    }
}
