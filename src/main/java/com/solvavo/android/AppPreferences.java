package com.solvavo.android;

import android.content.Context;

/**
 * The app's default shared preferences.
 */
public final class AppPreferences {
    public static final AppPreferences instance = new AppPreferences();

    private AppPreferences() {
    }

    public void putBoolean(String key, boolean value) {
        Context context = KonyMain.getAppContext();
        // This is the file name the default shared preferences use; apply writes asynchronously.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
