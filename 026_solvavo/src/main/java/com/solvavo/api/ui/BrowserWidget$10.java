package com.solvavo.api.ui;

/**
 * Only stores the script result on the holder; unlike the other callbacks here, it releases no
 * signal.
 */
final  class BrowserWidget$10 implements android.webkit.ValueCallback<java.lang.String> {
    private com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder;

    BrowserWidget$10(com.solvavo.api.ui.BrowserWidget.ScriptResultHolder holder) {
        this.holder = holder;
    }

    public final void onReceiveValue(final java.lang.String s) {
        holder.result = s;
    }
}
