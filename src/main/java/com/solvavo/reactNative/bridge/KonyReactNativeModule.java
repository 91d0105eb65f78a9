package com.solvavo.reactNative.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

/**
 * The bridge module between a hosted React Native app and the app script: a result the script
 * sends (voltmx.reactNative.sendResult) goes back to the React Native request with that id. No React
 * Native runtime runs in this build (com.facebook.react is a stand-in), so no request ever waits
 * and the result is logged and dropped.
 */
public final class KonyReactNativeModule {
    private KonyReactNativeModule() {
    }

    public static void sendResultToReactNative(String id, LuaTable result) {
        // Only the size of result reaches the log, so result must not be null; the id and the
        // entries are used nowhere else.
        KonyApplication.getKonyLoggerInstance().log(3, "KonyReactNativeModule",
                "no React Native request " + id + " waits for a result of " + result.size() + " entries");
    }
}
