package com.solvavo.android;

/**
 * The script engine's current context, as the restart disposes it.
 */
final class ScriptEngine {
    private ScriptEngine() {
    }

    static Object getContext() {
        // Unlike RuntimeContext.get(), this never creates a context, so it can return null.
        return AssetStreams.scriptContext;
    }
}
