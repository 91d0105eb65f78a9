package com.solvavo.hybrid;

/**
 * The "androidhybrid" object a hybrid app's web view gets (KonyWeb, when the app type is hybrid):
 * it carries the id of the web view it belongs to.
 */
public final class KonyHybridJSInterface {
    /**
     * The web view's id, fixed for the life of this object.
     */
    private final int webViewId;

    public KonyHybridJSInterface(int webViewId) {
        this.webViewId = webViewId;
    }
}
