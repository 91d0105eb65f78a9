package com.solvavo.api;

import com.solvavo.android.KonyApplication;

import java.util.Properties;

/**
 * Application-wide settings read from the app's application.properties (for example
 * "filterTouchesWhenObscured"); a setting the app does not define reads as null.
 */
public final class AppSettings {

    private AppSettings() {
    }

    public static Object getSetting(String name) {
        Properties props = KonyApplication.getAppProps();
        // If no properties are loaded, every setting reads as null; a defined setting is always a
        // String.
        return props == null ? null : props.getProperty(name);
    }
}
