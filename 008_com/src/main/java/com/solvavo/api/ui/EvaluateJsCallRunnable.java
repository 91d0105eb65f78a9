package com.solvavo.api.ui;

/**
 * Like EvaluateJsRunnable, but uses evaluateJsCall. Completion is always signalled, even without a
 * web view.
 */
final class EvaluateJsCallRunnable implements Runnable {

    final WebViewWidget.JsCallHolder holder;

    private String script;

    EvaluateJsCallRunnable(WebViewWidget.JsCallHolder holder, String script) {
        this.holder = holder;
        this.script = script;
    }

    @Override
    public final void run() {
        if (holder.widget.webView != null) {
            holder.widget.webView.evaluateJsCall(script, new BrowserSafeBrowsing.JsCallback() {

                private EvaluateJsCallRunnable runnable;

                {
                    runnable = EvaluateJsCallRunnable.this;
                }

                @Override
                public final void onResult(String result) {
                    runnable.holder.result = result;
                    runnable.holder.callback.complete();
                }
            });
        } else {
            holder.callback.complete();
        }
    }
}
