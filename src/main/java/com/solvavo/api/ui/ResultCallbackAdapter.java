/*
 * Stores a script evaluation result in the shared holder's result field; it releases no waiter.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class ResultCallbackAdapter implements ValueCallback<String> {
    private BrowserWidget.ScriptResultHolder state;

    ResultCallbackAdapter(BrowserWidget.ScriptResultHolder state) {
        this.state = state;
    }

    @Override
    public final void onReceiveValue(String s) {
        state.result = s;
    }
}
