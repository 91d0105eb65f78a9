/*
 * Exposes Android app shortcut operations to a scripting runtime as an indexed library: the
 * runtime picks a function by its position in the name table returned by getMethods, and execute
 * dispatches on that same index. Most cases delegate to an AppShortcuts helper. Removing and
 * enabling call the system ShortcutManager directly, after checking for API level 25 and an
 * application context. Each call logs an enter line, and every case except pinning also logs an
 * exit line. Results come back wrapped in a one-element array, or as null.
 */
package automation;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;
import app.automation.AppShortcuts;

public final class ShortcutLib extends JSLibrary {

    /**
     * The position of each name is the index passed to execute and must match the switch cases
     * below, so reordering or inserting names silently changes which operation runs.
     */
    private static String[] quickActionNames = {
            "setQuickActionItems",
            "getQuickActionItems",
            "removeQuickActionItems",
            "getStaticQuickActionItems",
            "getPinnedQuickActionItems",
            "enableQuickActionItems",
            "disableQuickActionItems",
            "requestPinQuickActionItem"

    };

    @Override
    final public Object[] execute(int index, Object[] params) {
        // Stays null for cases that produce nothing and when a getter yields null, so the caller
        // gets null rather than an empty array.
        Object[] retVal = null;
        // Only case 0 uses this instance; the other helper calls are static.
        AppShortcuts quickActionHelper = new AppShortcuts();

        // The name lookup happens before the switch, so an index outside 0..7 throws
        // ArrayIndexOutOfBoundsException here instead of falling through to a null result.
        KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " ENTER kony.forcetouch." + quickActionNames[index]);
        switch (index) {
            //kony.forcetouch.setQuickActionItems
            case 0:
                // The helper's boolean is returned as a single-element result.
                boolean status = quickActionHelper.setDynamicShortcuts(params);
                retVal = new Object[]{status};
                KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + quickActionNames[index]);
                break;

            //kony.forcetouch.getQuickActionItems
            case 1:
                ArrayList shortCutData = AppShortcuts.getDynamicShortcutIds();
                // A null list from the helper leaves retVal null.
                if (shortCutData != null)
                    retVal = new Object[]{shortCutData};
                KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + quickActionNames[index]);
                break;

            //kony.forcetouch.removeQuickActionItems
            case 2:
                // ShortcutManager is only available from API 25, so on older devices this case
                // just logs and returns null.
                if (Build.VERSION.SDK_INT < 25) {
                    KonyApplication.getKonyLoggerInstance().log(0, "AppShortcuts", "api is not supported");
                } else {
                    Context appContext = KonyApplication.getAppContext();
                    if (appContext == null) {
                        KonyApplication.getKonyLoggerInstance().log(0, "AppShortcuts", "applciation context is not available");
                    } else {
                        ShortcutManager shortcutManager = (ShortcutManager) appContext.getSystemService(Context.SHORTCUT_SERVICE);
                        // With no arguments, every dynamic shortcut is removed. A first argument
                        // that is null or not a table does nothing at all.
                        if (params != null && params.length > 0) {
                            Object id = params[0];
                            if (id instanceof LuaTable) {
                                // The table's list vector is handed to the system as the
                                // collection of shortcut ids to remove.
                                Vector shortcuts = ((LuaTable) id).list;
                                shortcutManager.removeDynamicShortcuts(shortcuts);
                            }
                        } else {
                            shortcutManager.removeAllDynamicShortcuts();
                        }

                    }
                }
                KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + quickActionNames[index]);
                break;

            //kony.forcetouch.getStaticQuickActionItems
            case 3:
                ArrayList static_shortCutData = AppShortcuts.getManifestShortcutIds();
                if (static_shortCutData != null)
                    retVal = new Object[]{static_shortCutData};
                KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + quickActionNames[index]);
                break;

            //kony.forcetouch.getPinnedQuickActionItems
            case 4:
                ArrayList pinned_shortCutData = AppShortcuts.getPinnedShortcutIds();
                if (pinned_shortCutData != null)
                    retVal = new Object[]{pinned_shortCutData};
                KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + quickActionNames[index]);
                break;

            //kony.forcetouch.enableQuickActionItems
            case 5:
                if (Build.VERSION.SDK_INT < 25) {
                    KonyApplication.getKonyLoggerInstance().log(0, "AppShortcuts", "api is not supported");
                } else {
                    Context appContext = KonyApplication.getAppContext();
                    if (appContext == null) {
                        KonyApplication.getKonyLoggerInstance().log(0, "AppShortcuts", "applciation context is not available");
                    } else {
                        // Unlike removal, a missing or null argument here raises a LuaError with
                        // code 101. A non-table argument is silently ignored.
                        if (params != null && params.length > 0 && params[0] != null) {
                            Object idList = params[0];
                            if (idList instanceof LuaTable) {
                                Vector shortcuts = ((LuaTable) idList).list;
                                ShortcutManager shortcutManager = (ShortcutManager) appContext.getSystemService(Context.SHORTCUT_SERVICE);
                                shortcutManager.enableShortcuts(shortcuts);
                            }
                        } else {
                            throw new LuaError(101, "Error", " invalid arguments");
                        }
                    }
                }
                KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + quickActionNames[index]);
                break;

            //kony.forcetouch.disableQuickActionItems
            case 6:
                // The raw argument array goes straight to the static helper, with no API-level or
                // context check in this method.
                AppShortcuts.disableShortcuts(params);
                KonyApplication.getKonyLoggerInstance().log(1, "JSAppShortCutLib", " EXIT kony.forcetouch." + quickActionNames[index]);
                break;

            //kony.forcetouch.requestPinQuickActionItem
            case 7:
                // Pinning only logs at level 0 and returns null, without an exit log line.
                KonyApplication.getKonyLoggerInstance().log(0, "JSAppShortCutLib", "PINNING IS NOT SUPPORTED FOR THIS RELEASE");
                break;
        }
        return retVal;
    }

    @Override
    final public String[] getMethods() {
        // Returns the shared array itself, so the runtime sees the names in exactly the order
        // execute dispatches on.
        return quickActionNames;
    }

    @Override
    public final String getNameSpace() {
        return ("");
    }
}
