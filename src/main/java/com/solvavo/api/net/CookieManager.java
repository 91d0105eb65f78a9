package com.solvavo.api.net;

import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;

/**
 * The cookie handler of the service connections: cookies are kept in one in-memory store per host,
 * and each connection installs a handler over its host's store.
 */
public final class CookieManager extends java.net.CookieManager {
    /**
     * Guarded by the class lock of getStoreForUrl. Stores are never removed.
     */
    private static final HashMap<String, CookieStore> stores = new HashMap<String, CookieStore>();

    public CookieManager(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }

    /** The store of the URL's host, made on first use; a URL without a host shares the "" store. */
    public static synchronized CookieStore getStoreForUrl(String url) {
        String host = null;
        try {
            // Relative or host-less URLs give a null host.
            host = URI.create(url).getHost();
        } catch (IllegalArgumentException e) {
            // a malformed URL falls back to the shared store
        }
        // Lower-cased with a fixed locale, so "Example.COM" and "example.com" share a store on any
        // device locale.
        String key = host == null ? "" : host.toLowerCase(Locale.ENGLISH);
        CookieStore store = stores.get(key);
        if (store == null) {
            // A default java.net.CookieManager supplies a fresh in-memory store.
            store = new java.net.CookieManager().getCookieStore();
            stores.put(key, store);
        }
        return store;
    }

    /** Removes the cookies the URI's store would send to that URI. */
    public static void clearCookies(URI uri) {
        CookieStore store = getStoreForUrl(uri.toString());
        // Only cookies matching the URI's domain and path are removed; others for the host stay.
        for (HttpCookie cookie : store.get(uri)) {
            store.remove(uri, cookie);
        }
    }
}
