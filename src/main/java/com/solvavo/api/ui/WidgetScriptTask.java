/*
 * Runnable for a waiting caller using evaluateJs: it stores the script result in the shared holder
 * and releases resultSignal so the caller can continue.
 */
package com.solvavo.api.ui;

final class WidgetScriptTask implements Runnable {
    final BrowserWidget.ScriptResultHolder state;
    private String script;

    WidgetScriptTask(BrowserWidget.ScriptResultHolder state, String script) {
        this.state = state;
        this.script = script;
    }

    @Override
    public final void run() {
        if (state.host.webView != null) {
            state.host.webView.evaluateJs(script, new BrowserWidget.ResultCallback() {
                private WidgetScriptTask task;
                {
                    task = WidgetScriptTask.this;
                }

                @Override
                public final void onResult(String result) {
                    // Set before release so the released caller sees this result.
                    task.state.result = result;
                    task.state.resultSignal.release();
                }
            });
        } else {
            // No web view: release the waiting caller without a result
            state.resultSignal.release();
        }
    }
}
