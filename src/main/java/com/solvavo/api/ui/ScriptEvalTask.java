/*
 * Runnable for a waiting caller: it evaluates a script in the host's web view, stores the result
 * in the shared holder and releases resultSignal so the caller can read it.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class ScriptEvalTask implements Runnable {
    final BrowserWidget.ScriptResultHolder state;
    private String script;

    ScriptEvalTask(BrowserWidget.ScriptResultHolder state, String script) {
        this.state = state;
        this.script = script;
    }

    @Override
    public final void run() {
        if (state.host.webView != null) {
            state.host.webView.evaluateJavascript(script, new ValueCallback<String>() {
                private ScriptEvalTask task;
                {
                    task = ScriptEvalTask.this;
                }

                @Override
                public final void onReceiveValue(String value) {
                    // The result is stored before release so the woken caller reads the new value.
                    task.state.result = value;
                    task.state.resultSignal.release();
                }
            });
        } else {
            // No web view: release the waiting caller without a result
            state.resultSignal.release();
        }
    }
}
