/*
 * Connects script calls to Android's launcher shortcut service. execute picks a branch by method
 * index, which matches the position of the name in methodNames. Case 0 uses a new AppShortcuts
 * instance, and cases 3, 4 and 6 call its static methods. Cases 1, 2 and 5 talk to ShortcutManager
 * directly. A value is returned only as a one-element array, so the caller gets null when the API
 * level is below 25 (N_MR1), the application context is missing, or the operation returns nothing.
 * No state is kept between calls except the static name table.
 */
package app.automation;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

final public class AppShortcutLib extends JSLibrary {
    /**
     * Each name's index here is the methodIndex that execute switches on, so inserting or
     * reordering names changes which case runs. For example, "getPinnedQuickActionItems" is at
     * index 4 and reaches case 4.
     */
    private static String[] methodNames = new String[] { "setQuickActionItems", "getQuickActionItems",
            "removeQuickActionItems", "getStaticQuickActionItems",
            "getPinnedQuickActionItems", "enableQuickActionItems",
            "disableQuickActionItems", "requestPinQuickActionItem" };

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        // Stays null for cases 2, 5, 6 and 7 and for every early exit, so those calls hand back
        // null instead of an array.
        Object[] result = null;
        // Created on every call, though only case 0 uses the instance because setDynamicShortcuts
        // is the one non-static helper.
        AppShortcuts shortcuts = new AppShortcuts();
        switch (methodIndex) {
            case 0: {
                Boolean res = shortcuts.setDynamicShortcuts(args);
                result = new Object[] { res };
                break;
            }

            case 1: {
                ArrayList<String> ids = null;
                // Shortcut APIs start at API 25, so on older devices ids stays null and the call
                // returns null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    if(KonyMain.DEBUG)
                        Log.d("AppShortcuts", "api is not supported");
                } else {
                    final Context appContext = KonyApplication
                            .getAppContext();
                    if (appContext == null) {
                        if(KonyMain.DEBUG)
                            Log.d("AppShortcuts",
                                    "applciation context is not available");
                    } else {
                        List<ShortcutInfo> dynamicshortcutslist = null;
                        ShortcutManager shortcutManager = (ShortcutManager) appContext
                                .getSystemService(Context.SHORTCUT_SERVICE);
                        dynamicshortcutslist = shortcutManager
                                .getDynamicShortcuts();
                        ArrayList<String> shortcutids = new ArrayList<String>();
                        // Only the ids of current dynamic shortcuts are collected. When there are
                        // none, the result is a one-element array holding an empty list, which
                        // differs from the null returned on unsupported devices.
                        for (ShortcutInfo info : dynamicshortcutslist) {
                            shortcutids.add(info.getId());
                        }
                        ids = shortcutids;
                    }
                }
                if (ids != null)
                    result = new Object[] { ids };
                break;
            }
            case 2: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    if(KonyMain.DEBUG)
                        Log.d("AppShortcuts", "api is not supported");
                } else {
                    final Context appContext = KonyApplication
                            .getAppContext();
                    ShortcutManager shortcutManager = null;
                    if (appContext == null) {
                        if(KonyMain.DEBUG)
                            Log.d("AppShortcuts",
                                    "applciation context is not available");
                    }else {
                        shortcutManager = (ShortcutManager) appContext
                                .getSystemService(Context.SHORTCUT_SERVICE);
                        // A LuaTable argument removes just the ids in its array part (table.list).
                        // A first argument of any other type removes nothing, and no argument at
                        // all clears every dynamic shortcut.
                        if (args != null && args.length > 0) {
                            if (args[0] instanceof LuaTable) {
                                LuaTable table = (LuaTable) args[0];
                                shortcutManager
                                        .removeDynamicShortcuts(table.list);
                            }
                        } else {
                            shortcutManager.removeAllDynamicShortcuts();
                       }
                    }
                }
                break;

            }
            case 3: {
                ArrayList<String> shortcutids = AppShortcuts
                        .getManifestShortcutIds();
                if (shortcutids != null)
                    result = new Object[] { shortcutids };
                break;
            }
            case 4: {
                ArrayList<String> shortcutids = AppShortcuts
                        .getPinnedShortcutIds();
                if (shortcutids != null)
                    result = new Object[] { shortcutids };
                break;

            }
            case 5: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    if(KonyMain.DEBUG)
                        Log.d("AppShortcuts", "api is not supported");
                } else {
                    final Context appContext = KonyApplication
                            .getAppContext();
                    if (appContext == null) {
                        if(KonyMain.DEBUG)
                            Log.d("AppShortcuts",
                                    "applciation context is not available");
                    } else {
                        // A missing or null first argument raises LuaError 101, while a non-table
                        // first argument falls through without enabling anything.
                        if (args == null || args.length <= 0||args[0] == null)
                            throw new LuaError(101, "Error", " invalid arguments");
                        else if (args != null && args.length > 0 && args[0] instanceof LuaTable) {
                            LuaTable table = (LuaTable) args[0];
                            Vector list = table.list;
                            ShortcutManager shortcutManager = null;
                            shortcutManager = (ShortcutManager) appContext
                                    .getSystemService(Context.SHORTCUT_SERVICE);
                            // The raw vector from the table's array part is passed straight in, so
                            // its elements must be shortcut id strings.
                            shortcutManager.enableShortcuts(list);
                        }
                    }
                }
                break;
            }
            case 6: {
                // All API, context and argument checks for disabling happen inside the helper.
                AppShortcuts.disableShortcuts(args);
                break;
            }
            case 7: {
                // Pinning only logs in debug builds, and result stays null.
                if(KonyMain.DEBUG)
                    Log.d("JSAppShortCutLib", "PINNING IS NOT SUPPORTED FOR THIS RELEASE");
                break;
            }
        }
        return result;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "";
    }
}
