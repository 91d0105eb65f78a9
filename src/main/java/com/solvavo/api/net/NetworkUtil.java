package com.solvavo.api.net;

import java.net.HttpCookie;
import java.net.URI;

/** Network helpers for the app's web views. */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * Registers a URL a web view is about to load: the cookies the app's service connections hold
     * for it (CookieManager) are handed to the web views' cookie manager, so the page shares the
     * app's session. A malformed URL, or no cookies, changes nothing.
     */
    public static void registerUrl(String url) {
        if (url == null) {
            return;
        }
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return;
        }
        // Host-less URLs are skipped, so the shared "" store never feeds the web views.
        if (uri.getHost() == null) {
            return;
        }
        android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
        for (HttpCookie cookie : CookieManager.getStoreForUrl(url).get(uri)) {
            // Only name, value and Path are passed on; expiry, domain and flags are not copied.
            webCookies.setCookie(url, cookie.getName() + "=" + cookie.getValue()
                    + (cookie.getPath() != null ? "; Path=" + cookie.getPath() : ""));
        }
    }
}
