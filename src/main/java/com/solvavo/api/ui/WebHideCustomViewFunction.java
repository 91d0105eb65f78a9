/*
 * A script-callable function that, when executed, tells its KonyWeb.ChromeClient to hide the
 * custom view and returns no values.
 */
package com.solvavo.api.ui;

final  class WebHideCustomViewFunction extends com.solvavo.vm.Function {
    private com.solvavo.api.ui.KonyWeb.ChromeClient chromeClient;

    WebHideCustomViewFunction(com.solvavo.api.ui.KonyWeb.ChromeClient chromeClient) {
        super();
        this.chromeClient = chromeClient;
    }

    public final synchronized java.lang.Object[] execute(java.lang.Object[] args) throws java.lang.Exception{
        chromeClient.onHideCustomView();
        return null;
    }
}
