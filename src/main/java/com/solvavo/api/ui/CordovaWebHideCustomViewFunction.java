/*
 * Wraps a KonyWeb.ChromeClient as a script-callable Function, so that script code can ask it to
 * hide its custom view.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.Function;

/**
 * Script-side function whose only effect is to call onHideCustomView on the captured callback.
 */
final class CordovaWebHideCustomViewFunction extends Function {
    private KonyWeb.ChromeClient viewCallback;

    CordovaWebHideCustomViewFunction(KonyWeb.ChromeClient viewCallback) {
        super();
        this.viewCallback = viewCallback;
    }

    /**
     * Synchronized, so concurrent calls reach onHideCustomView one at a time; the arguments are
     * ignored.
     */
    public final synchronized Object[] execute(Object[] args) throws Exception {
        this.viewCallback.onHideCustomView();
        // Always returns null, so the script caller gets no return values.
        return null;
    }
}
