package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * voltmx.theme over ThemeManager: createTheme(url, id, success, error) (downloaded off the script
 * thread), createThemeFromJSONString(json, id, success, error), setCurrentTheme(id, success, error),
 * deleteTheme(id, success, error), getCurrentTheme(), allThemes(), isThemePresent(id),
 * setSkinsProperties(table). Callbacks run on the script thread; error callbacks get a message.
 */
public final class ThemeLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "voltmx.theme";
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        switch (name) {
            case "createTheme": {
                final String url = string(args, 0, name);
                final String theme = string(args, 1, name);
                final Object success = arg(args, 2);
                final Object error = arg(args, 3);
                // The download runs on its own thread so the script thread is not held. execute
                // returns at once, and the outcome arrives only through the callbacks.
                new Thread(new Runnable() {
                    public void run() {
                        String failure;
                        try {
                            // A false result and an IOException both become a message for the
                            // error callback; no other exception is caught here.
                            failure = ThemeManager.loadThemeFromUrl(url, theme) ? null : "Theme " + theme + " could not be loaded";
                        } catch (java.io.IOException e) {
                            failure = "Theme " + theme + " could not be downloaded: " + e.getMessage();
                        }
                        report(failure, success, error);
                    }
                }, "voltmx.theme.createTheme").start();
                return null;
            }
            case "createThemeFromJSONString": {
                boolean loaded = ThemeManager.loadThemeFromJson(string(args, 0, name), string(args, 1, name));
                // args[1] is safe to print: string(args, 1, name) above has already thrown unless
                // it is a String.
                report(loaded ? null : "Theme " + args[1] + " could not be parsed", arg(args, 2), arg(args, 3));
                return null;
            }
            case "setCurrentTheme": {
                String theme = string(args, 0, name);
                report(ThemeManager.setCurrentTheme(theme) ? null : "Theme " + theme + " is not available", arg(args, 1), arg(args, 2));
                return null;
            }
            case "deleteTheme": {
                String theme = string(args, 0, name);
                report(ThemeManager.removeTheme(theme) ? null : "Theme " + theme + " cannot be deleted", arg(args, 1), arg(args, 2));
                return null;
            }
            case "getCurrentTheme":
                return new Object[]{ThemeManager.getCurrentTheme()};
            case "allThemes": {
                LuaTable themes = new LuaTable();
                for (String theme : ThemeManager.getAllThemeNames()) {
                    themes.add(theme);
                }
                return new Object[]{themes};
            }
            case "isThemePresent":
                return new Object[]{ThemeManager.hasTheme(string(args, 0, name))};
            case "setSkinsProperties":
                // The whole argument array is handed over unchecked.
                ThemeManager.setSkinProperties(args);
                return null;
            default:
                // Unknown names raise error 100 instead of being ignored.
                throw new LuaError(100, "Error", "voltmx.theme." + name + " is not supported");
        }
    }

    /** Calls success (no failure) or error(failure) on the script thread. */
    private static void report(final String failure, final Object success, final Object error) {
        // Only one callback is chosen. If it is missing or not a Function, nothing is reported and
        // no error is raised.
        final Object callback = failure == null ? success : error;
        if (!(callback instanceof Function)) {
            return;
        }
        // The callback is posted rather than called directly, so createTheme's download thread
        // never runs script code itself.
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    ((Function) callback).execute(failure == null ? new Object[0] : new Object[]{failure});
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "JSThemeLib", "theme callback failed: " + e);
                }
            }
        });
    }

    private static Object arg(Object[] args, int index) {
        // A missing optional argument reads as null, which report treats as no callback.
        return index < args.length ? args[index] : null;
    }

    private static String string(Object[] args, int index, String name) {
        // A required argument that is missing or not a String raises error 101.
        if (index >= args.length || !(args[index] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.theme." + name);
        }
        return (String) args[index];
    }
}
