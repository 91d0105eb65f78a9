/*
 * Runs a script through the web view's evaluateJs, stores the result in holder.result and then
 * releases holder.resultSignal, so a thread waiting on that signal can read the result.
 */
package com.solvavo.api.ui;

final class EvaluateJsCallRunnable implements Runnable {

    final BrowserWidget.ScriptResultHolder holder;

    private String script;

    EvaluateJsCallRunnable(BrowserWidget.ScriptResultHolder holder, String script) {
        this.holder = holder;
        this.script = script;
    }

    @Override
    public final void run() {
        if (holder.host.webView != null) {
            holder.host.webView.evaluateJs(script, new BrowserWidget.ResultCallback() {

                private EvaluateJsCallRunnable runnable;

                {
                    runnable = EvaluateJsCallRunnable.this;
                }

                @Override
                public final void onResult(String result) {
                    runnable.holder.result = result;
                    runnable.holder.resultSignal.release();
                }
            });
        } else {
            // Without a web view the signal is still released, without setting a result, so the
            // waiting thread is not left blocked.
            holder.resultSignal.release();
        }
    }
}
