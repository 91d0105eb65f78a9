/*
 * Runs a script with the platform WebView's evaluateJavascript, stores the reported value in
 * holder.result and then releases holder.resultSignal, so a thread blocked on that signal can read
 * it.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class EvaluateJsRunnable implements Runnable {

    final BrowserWidget.ScriptResultHolder holder;

    private String script;

    EvaluateJsRunnable(BrowserWidget.ScriptResultHolder holder, String script) {
        this.holder = holder;
        this.script = script;
    }

    @Override
    public final void run() {
        if (holder.host.webView != null) {
            holder.host.webView.evaluateJavascript(script, new ValueCallback<String>() {

                private EvaluateJsRunnable runnable;

                {
                    runnable = EvaluateJsRunnable.this;
                }

                @Override
                public final void onReceiveValue(String s) {
                    runnable.holder.result = s;
                    runnable.holder.resultSignal.release();
                }
            });
        } else {
            // Without a web view the signal is released with no new result, so the waiting thread
            // still wakes.
            holder.resultSignal.release();
        }
    }
}
