/*
 * Captures a KonyWeb and the content to load when it is constructed, and loads that content when
 * run is called, so the load can be handed over as a Runnable.
 */
package com.solvavo.api.ui;

/**
 * Runnable that loads the captured content into the web view, choosing the base-URL variant only
 * when a base URL was supplied.
 */
final class CordovaWebLoadDataTask implements Runnable {
    private String baseUrl;
    private String data;
    private String encoding;
    private KonyWeb web;
    private String mimeType;

    CordovaWebLoadDataTask(KonyWeb web, String baseUrl, String data, String mimeType, String encoding) {
        this.web = web;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    public final void run() {
        if (baseUrl != null) {
            // The last argument is always passed as null.
            web.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
            return;
        }
        // Without a base URL the plain loadData call is used with the same data, MIME type and
        // encoding.
        web.loadData(this.data, this.mimeType, this.encoding);
    }
}
