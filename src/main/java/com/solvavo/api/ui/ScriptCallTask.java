/*
 * Runnable that evaluates a script in the host's web view and hands the result, with the holder's
 * host and callback, to BrowserWidget.handleScriptResult.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class ScriptCallTask implements Runnable {
    final BrowserWidget.ScriptResultHolder state;
    private String script;

    ScriptCallTask(BrowserWidget.ScriptResultHolder state, String script) {
        this.state = state;
        this.script = script;
    }

    @Override
    public final void run() {
        // With no web view nothing runs and the holder's callback is never called.
        if (state.host.webView != null) {
            state.host.webView.evaluateJavascript(script, new ValueCallback<String>() {
                private ScriptCallTask task;
                {
                    task = ScriptCallTask.this;
                }

                @Override
                public final void onReceiveValue(String value) {
                    BrowserWidget.handleScriptResult(task.state.host, value, null, task.state.callback);
                }
            });
        }
    }
}
