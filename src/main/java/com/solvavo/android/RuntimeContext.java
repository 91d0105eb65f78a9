package com.solvavo.android;

/**
 * The running script context: the library table a script VM binds (the automation VM binds it
 * beside the app's).
 */
public final class RuntimeContext {
    private RuntimeContext() {
    }

    public static Object get() {
        // The context is created on the first request, and later calls return that same object.
        if (AssetStreams.scriptContext == null) AssetStreams.createScriptContext();
        return AssetStreams.scriptContext;
    }
}
