/*
 * Turns script tables into Android launcher shortcuts and reads shortcut ids back.
 * setDynamicShortcuts builds one ShortcutInfo per child table, each with its own launch intent for
 * this package, and then replaces the whole dynamic set. The static getters return id lists for
 * manifest and pinned shortcuts. disableShortcuts maps table keys to ids and values to messages.
 * Every method first requires API 25 and an application context, and returns false, null or
 * nothing without them. Bad script input is reported as LuaError.
 */
package app.automation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.animation.KonyImage;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

final public class AppShortcuts {
    /**
     * Replaces all dynamic shortcuts with the entries of args[0]; returns false below API 25 or
     * when no entry produced a shortcut, otherwise the result of addDynamicShortcuts.
     */
    public final Boolean setDynamicShortcuts(Object[] args) {
        // Boxed false is what callers see on old platforms and when no entry produced a shortcut.
        Boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if(KonyMain.DEBUG)
                Log.d("AppShortcuts", "api is not supported for this Version");
            return result;
        }
        Context context=null;
        if (args != null && args.length > 0) {
            context = KonyApplication.getAppContext();
            if (context == null) {
                if(KonyMain.DEBUG)
                    Log.d("AppShortcuts", "App context is not available");
                return false;
            }
            if (args[0] != null && args[0] instanceof LuaTable) {
                LuaTable table = (LuaTable) args[0];
                ShortcutManager shortcutManager = (ShortcutManager) context
                        .getSystemService(Context.SHORTCUT_SERVICE);
                Vector list = table.list;
                ArrayList<ShortcutInfo> shortInfolists = new ArrayList<>();
                Context appContext = KonyApplication.getAppContext();
                // Only the size of this list is used. A child table with fewer than three keys
                // fails, whatever those keys are: {title, id} throws, while {title, id, icon}
                // passes here and is checked field by field below.
                List<String> mandatoryFields = new ArrayList<>(
                        Arrays.asList("title", "subtitle", "id"));
                // Walks the table's array part by index, and silently skips elements that are not
                // tables.
                for (int index = 0; index < table.size(); index++) {
                    Object aproperty = list.get(index);
                    if (aproperty != null && aproperty instanceof LuaTable) {
                        LuaTable childTable = (LuaTable) aproperty;
                        Double size = 0.0;
                        Object[] keys = childTable.getKeys();
                        if (keys == null || keys.length < mandatoryFields.size())
                            throw new LuaError(101, "Error",
                                    "Missing mandatory properties ");
                        PackageManager pm = appContext.getPackageManager();
                        String packageName = appContext.getPackageName();
                        // A fresh launch intent is fetched per entry so that each shortcut carries
                        // its own action and extras. getLaunchIntentForPackage returns null when
                        // the package has no launcher activity.
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        Icon icon = null;
                        Object iconValue = childTable.getTable("icon");
                        // A KonyImage becomes a bitmap icon. A value CommonUtil.convertValue
                        // accepts for type code 2 is cast to String and resolved as a resource
                        // name, and it is used only when an activity context exists and the id is
                        // positive. Any other type throws, and an absent or nil icon means no
                        // icon.
                        if (iconValue != null && iconValue != LuaNil.nil) {
                            if (iconValue instanceof KonyImage) {
                                KonyImage image = (KonyImage) iconValue;
                                if (image != null)
                                    icon = Icon.createWithBitmap(image.getBitmap());
                            } else if (CommonUtil.convertValue(iconValue, 2) != null) {
                                KonyMain act = KonyMain.getActContext();
                                if (act != null) {
                                    int iconasset = KonyMain.getResourceID((String) iconValue);
                                    if (iconasset > 0) {
                                        icon = Icon.createWithResource(appContext, iconasset);
                                    } else  if(KonyMain.DEBUG)
                                        Log.d("AppShortcuts", " QUICKACTIONINTEM ICON PARM IS INVALID RESOURCE IDENTIFIER");
                                }
                            } else
                                throw new LuaError(101, "Error",
                                        "Invalid type of property : icon");
                        }
                        // With "" as the fallback, an id or title that yields no text fails the
                        // isEmpty checks below.
                        String title = (String) CommonUtil.convertWithFallback(childTable.getTable("title"), 2,"");
                        String subtitle = (String) CommonUtil.convertWithFallback(
                                childTable.getTable("subtitle"), 2, "");
                        String shortcutId = (String) CommonUtil.convertWithFallback(childTable.getTable("id"), 2,
                                "");
                        if (TextUtils.isEmpty(shortcutId))
                            throw new LuaError(101,
                                    "Error", "Invalid type of property : id");
                        if (TextUtils.isEmpty(title))
                            throw new LuaError(101,
                                    "Error", "Invalid type of property : title");
                        // An empty subtitle is replaced by the title, so the long and short labels
                        // become equal.
                        if (TextUtils.isEmpty(subtitle)) {
                            if (KonyMain.DEBUG)
                                Log.d("ERROR", "Invalid type of property : subtitle");
                            subtitle = title;
                        }
                        String disableMessage = (String) CommonUtil.convertWithFallback(
                                childTable.getTable("disableMessage"), 2, "");
                        // A rank of -1.0 marks it as unset. Only ranks of 0 or more are applied,
                        // truncated by intValue, so 2.7 becomes rank 2.
                        Double rank = (Double) CommonUtil
                                .convertWithFallback(childTable.getTable("rank"), 1, -1.0);
                        // The action is the package name plus ".appshortcut." plus the id. For
                        // package com.example and id "scan" this gives
                        // "com.example.appshortcut.scan", and the id is also stored as the "id"
                        // extra.
                        intent.setAction(packageName + ".appshortcut" + "." + shortcutId);
                        intent.putExtra("id", shortcutId);
                        // Each entry in the hash part of the info table becomes a string extra.
                        // Both keys and values are cast to String, so they must be strings.
                        Object infoObj = childTable.getTable("info");
                        if (infoObj != null && infoObj != LuaNil.nil) {
                            if (infoObj instanceof LuaTable) {
                                Hashtable infoTable = ((LuaTable) childTable.getTable("info")).map;
                                Set keys_Infoset = infoTable.keySet();
                                for (Object key :keys_Infoset) {
                                    String key1 = (String) key;
                                    intent.putExtra(key1, (String) infoTable.get(key1));
                                }
                            }
                        }
                        // The builder classes exist only from API 25; the top of the method has
                        // already returned on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            ShortcutInfo.Builder shortcut = new ShortcutInfo.Builder(
                                    appContext, shortcutId);
                            shortcut.setShortLabel(title);
                            shortcut.setLongLabel(subtitle);
                            if (icon != null)
                                shortcut.setIcon(icon);
                            shortcut.setIntent(intent);
                            if (!TextUtils.isEmpty(disableMessage))
                                shortcut.setDisabledMessage(disableMessage);
                            if (rank != null && rank >= 0)
                                shortcut.setRank(rank.intValue());
                            shortInfolists.add(shortcut.build());
                        }
                    }
                }
                // Existing dynamic shortcuts are removed only after at least one entry was built.
                // A table without child tables therefore leaves the current shortcuts in place and
                // returns false, and otherwise the new list replaces the old one instead of
                // merging with it.
                if (shortInfolists.size() > 0) {
                    shortcutManager.removeAllDynamicShortcuts();
                    result = shortcutManager
                            .addDynamicShortcuts(shortInfolists);
                }
                return result;
            } else {
                // Code 100 marks a missing or wrong-typed top-level argument, while per-entry
                // problems use 101.
                throw new LuaError(100, "Error", "Invalid argument");
            }
        } else {
            throw new LuaError(100, "Error", "invalid arguments required Luatable ");
        }
    }

    /**
     * Returns the ids of manifest-declared shortcuts, or null below API 25 or without a context.
     * The list is empty when none are declared.
     */
    public static ArrayList<String> getManifestShortcutIds() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if(KonyMain.DEBUG)
                Log.d("AppShortcuts", "api is not supported");
            return null;
        }
        Context appContext = KonyApplication.getAppContext();
        if (appContext == null) {
            if(KonyMain.DEBUG)
                Log.d("AppShortcuts", "applciation context is not available");
            return null;
        }
        ShortcutManager shortcutManager;
        shortcutManager = (ShortcutManager) appContext
                .getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> staticshortcutslist;
        staticshortcutslist = shortcutManager
                .getManifestShortcuts();
        ArrayList<String> shortcutids = new ArrayList<String>();
        for (ShortcutInfo info : staticshortcutslist)
            shortcutids.add(info.getId());
        return shortcutids;
    }

    /**
     * Disables shortcuts named by the keys of args[0]. With a second argument that value is the
     * shared message for all; otherwise each key's own value is its message, and an empty value
     * disables without one.
     */
    public static void disableShortcuts(Object[] args) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if(KonyMain.DEBUG)
                Log.d("AppShortcuts", "api is not supported");
            return;
        }
        Context appContext = KonyApplication.getAppContext();
        if (appContext == null) {
            if(KonyMain.DEBUG)
                Log.d("AppShortcuts", "applciation context is not available");
            return;
        }
        // A missing or null first argument throws LuaError 101, but a first argument that is not a
        // table returns without doing anything.
        if (args != null && args.length > 0 && args[0] != null) {

            int length = args.length;
            if (args[0] instanceof LuaTable) {
                LuaTable table = (LuaTable) args[0];
                ShortcutManager shortcutManager;
                shortcutManager = (ShortcutManager) appContext
                        .getSystemService(Context.SHORTCUT_SERVICE);
                Object[] keys = table.getKeys();
                    // Every key must be a String, because storing a key of another type into the
                    // String array throws ArrayStoreException.
                    final ArrayList<String> list = new ArrayList<>(Arrays.asList(Arrays.copyOf
                            (keys, keys.length, String[].class)));
                    // The shared message comes from args[1], and a built-in text is used when that
                    // value yields no string. Any arguments after the second are ignored.
                    if(length >1)
                        shortcutManager.disableShortcuts(list, (String) CommonUtil.convertWithFallback(args[1],2,"this shortcut is disabled fory you"));
                    else {
                        // One system call is made per key, using the message overload only when
                        // text is present. For example, {scan="Camera off", share=""} disables
                        // scan with that message and share without one.
                        for (String key:list) {
                            String str_disable = (String) CommonUtil.convertWithFallback(
                                    table.getTable(key), 2, "");
                            if (!TextUtils.isEmpty(str_disable))
                                shortcutManager.disableShortcuts(Collections.singletonList(key), str_disable);
                            else
                                shortcutManager.disableShortcuts(Collections.singletonList(key));

                        }
                    }
                }
            }
        else
            throw new LuaError(101, "Error", " invalid arguments");
    }

    /**
     * Uses the same guards and return shape as getManifestShortcutIds but reads pinned shortcuts,
     * which can include ids no longer in the dynamic or manifest set.
     */
    public static ArrayList<String> getPinnedShortcutIds() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if(KonyMain.DEBUG)
                Log.d("AppShortcuts", "api is not supported");
            return null;
        }
        Context appContext = KonyApplication.getAppContext();
        if (appContext == null) {
            if(KonyMain.DEBUG)
                Log.d("AppShortcuts", "applciation context is not available");
            return null;
        }
        ShortcutManager shortcutManager;
        shortcutManager = (ShortcutManager) appContext
                .getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> pinnedshortcutslist;
        pinnedshortcutslist = shortcutManager.getPinnedShortcuts();
        ArrayList<String> pinnedshortcutids = new ArrayList<>();
        for (ShortcutInfo info : pinnedshortcutslist)
            pinnedshortcutids.add(info.getId());
        return pinnedshortcutids;
    }
}
