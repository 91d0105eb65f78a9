package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;

import java.util.Properties;

/**
 * HTTP settings of the service connections, read from application.properties; a key that is
 * absent or unreadable gives the default named below.
 */
public final class NetworkConfig {
    private NetworkConfig() {
    }

    private static String get(String key) {
        Properties props = KonyApplication.getAppProps();
        String value = props != null ? props.getProperty(key) : null;
        return value != null ? value.trim() : null;
    }

    private static int getInt(String key, int defaultValue) {
        String value = get(key);
        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /** Connect timeout in seconds ("HttpConnectTimeout"); -1 (default) keeps the connection's own. */
    public static int getConnectTimeout() {
        return getInt("HttpConnectTimeout", -1);
    }

    /** Read timeout in seconds ("HttpReadTimeout"); -1 (default) keeps the connection's own. */
    public static int getReadTimeout() {
        return getInt("HttpReadTimeout", -1);
    }

    /** Ask for gzip responses ("HttpGzipEnabled", default false). */
    public static boolean isGzipEnabled() {
        return getBoolean("HttpGzipEnabled", false);
    }

    /** Send Connection: Keep-Alive rather than close ("HttpKeepAlive", default true). */
    public static boolean isKeepAliveEnabled() {
        return getBoolean("HttpKeepAlive", true);
    }

    /** Pool connections ("HttpConnectionPool", default true). */
    public static boolean isConnectionPoolEnabled() {
        return getBoolean("HttpConnectionPool", true);
    }

    /** Pooled connections per host ("HttpMaxConnections", default 5). */
    public static int getMaxConnections() {
        return getInt("HttpMaxConnections", 5);
    }

    /** Send Expect: 100-continue on POST/PUT ("HttpExpectContinue", default true). */
    public static boolean isExpectContinueEnabled() {
        return getBoolean("HttpExpectContinue", true);
    }

    /** Size of the HTTP response cache in MB ("HttpCacheSizeMB", default 10). */
    public static long getCacheSizeMb() {
        return getInt("HttpCacheSizeMB", 10);
    }
}
