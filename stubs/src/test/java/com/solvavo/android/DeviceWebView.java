package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the device's web engine (the JVM host has none; Robolectric's WebView loads nothing and takes no frame),
 * a Robolectric shadow of WebView that Start and the tests install: a WebView takes the frame its parent lays it out at,
 * and each page load (a URL, a post, or a page given as data) reaches the WebViewClient the app set, onPageStarted then
 * onPageFinished, as a device's WebView calls them, with the page's URL: a page given with loadDataWithBaseURL is at its
 * history URL (about:blank without one), one given with loadData at its data: URL. A javascript: URL loads no page.
 * It draws nothing and runs no script.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return view.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (!url.startsWith("javascript:")) {
            loaded(url);
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] data) {
        // The data is dropped and no request is sent; a device's WebView posts it as the request
        // body.
        loaded(url);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loaded(historyUrl != null ? historyUrl : "about:blank");
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        loaded("data:" + mimeType + ("base64".equals(encoding) ? ";base64," : ",") + data);
    }

    /** The page's start and its end come to the client later, on the main thread. */
    private void loaded(String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
            }
        });
    }
}
