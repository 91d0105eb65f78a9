package com.solvavo.api.ui;

/**
 * Stand-in: the app's registered fonts, which a restart clears (CleanupTask). No skin or library
 * of the tree loads a font of its own (skins take the system typeface by style), so there is
 * nothing to hold and clear() has nothing to forget.
 */
public final class FontRegistry {
    private FontRegistry() {
    }

    /**
     * Does nothing, so a restart can call it at any point.
     */
    public static void clear() {
    }
}
