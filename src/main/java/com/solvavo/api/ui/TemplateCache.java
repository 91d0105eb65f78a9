package com.solvavo.api.ui;

/**
 * Stand-in: the cache of widget templates, which a restart clears (CleanupTask). No class of the
 * tree caches templates apart from the widgets that hold them, so clear() has nothing to forget.
 */
public final class TemplateCache {
    /**
     * There are no instances; only the static clear() is used.
     */
    private TemplateCache() {
    }

    public static void clear() {
    }
}
