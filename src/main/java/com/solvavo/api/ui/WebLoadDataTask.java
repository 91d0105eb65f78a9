/*
 * Holds the arguments of a data load into a KonyWeb and performs the load when run.
 */
package com.solvavo.api.ui;

final  class WebLoadDataTask implements java.lang.Runnable {
    private java.lang.String baseUrl;

    private java.lang.String data;

    private java.lang.String mimeType;

    private java.lang.String encoding;

    private com.solvavo.api.ui.KonyWeb webView;

    WebLoadDataTask(com.solvavo.api.ui.KonyWeb webView, java.lang.String baseUrl, java.lang.String data, java.lang.String mimeType, java.lang.String encoding) {
        this.webView = webView;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    public final void run() {
        // With a base URL, the data loads relative to it and with a null history URL; without one,
        // plain loadData is used.
        if (baseUrl != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
            return;
        }
        webView.loadData(data, mimeType, encoding);
    }
}
