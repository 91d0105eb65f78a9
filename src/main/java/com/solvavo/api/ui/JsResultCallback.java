/*
 * ValueCallback that writes each received script result into the holder's result field without
 * releasing any signal.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

final class JsResultCallback implements ValueCallback<String> {
    private BrowserWidget.ScriptResultHolder owner;

    JsResultCallback(BrowserWidget.ScriptResultHolder state) {
        this.owner = state;
    }

    public final void onReceiveValue(String result) {
        this.owner.result = result;
    }
}
