/*
 * Runs a script through the web view's evaluateJs and forwards the result, with the holder's host
 * and callback, to BrowserWidget.handleScriptResult.
 */
package com.solvavo.api.ui;

final class WidgetScriptCallbackTask implements Runnable {
    final BrowserWidget.ScriptResultHolder state;
    private String script;

    WidgetScriptCallbackTask(BrowserWidget.ScriptResultHolder state, String script) {
        this.state = state;
        this.script = script;
    }
    
    @Override
    public final void run() {
        if (state.host.webView != null) {
            state.host.webView.evaluateJs(script, new BrowserWidget.ResultCallback() {
                private WidgetScriptCallbackTask task;
                {
                    task = WidgetScriptCallbackTask.this;
                }

                @Override
                public final void onResult(String result) {
                    // A null callback skips forwarding.
                    if (task.state.callback != null) {
                        BrowserWidget.handleScriptResult(task.state.host, result, null, task.state.callback);
                    }
					// Cleared after the first result, so any later onResult for this holder
					// forwards nothing.
					task.state.callback = null;
                }
            });
        }
    }
}
