package com.solvavo.api;

/**
 * Stand-in: the registry of script APIs, which a restart resets (CleanupTask). The libraries a
 * script sees are made again with each new script context (LibraryProxy), so reset() has nothing
 * to forget.
 */
public final class ApiRegistry {
    private ApiRegistry() {
    }

    /**
     * There is nothing to clear, but the method stays callable for the restart sequence.
     */
    public static void reset() {
    }
}
