package com.solvavo.api.net;

import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Tells from a response's Content-Type whether its body is text ("text") or binary data
 * ("rawdata"); a response without a Content-Type counts as text.
 */
public final class ResponseTypeResolver {
    private ResponseTypeResolver() {
    }

    public static String resolve(HttpURLConnection connection) {
        String type = connection.getContentType();
        if (type == null) {
            return "text";
        }
        // Media types are case-insensitive, so "Application/JSON" counts as text too.
        // Locale.ENGLISH keeps the lowering stable under locales such as Turkish.
        type = type.toLowerCase(Locale.ENGLISH);
        if (type.startsWith("text/") || type.contains("json") || type.contains("xml") || type.contains("javascript")
                || type.startsWith("application/x-www-form-urlencoded")) {
            return "text";
        }
        return "rawdata";
    }
}
