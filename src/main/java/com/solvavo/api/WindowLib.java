package com.solvavo.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlockingOverlay;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.MenuEntry;
import com.solvavo.api.ui.MenuHandler;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The window side of voltmx.application: the loading screen and URL launching on an instance,
 * and the form, app menu and gesture delegates ApplicationLib routes to.
 */
public final class WindowLib extends JSLibrary {
    private static final String TAG = "WindowLib";

    private final Context context;

    public WindowLib(Context context) {
        this.context = context;
    }

    /** getCurrentForm, getPreviousForm. */
    public static Library getFormLib() {
        return new FormHistoryLib();
    }

    /** The app menus: createAppMenu, setCurrentAppMenu, setAppMenu, focus, show/hide, add/remove items. */
    public static Library getAppMenuLib() {
        // One shared instance, so menus, hidden ids and focus carry over from call to call.
        return AppMenuLib.INSTANCE;
    }

    /** set/removeGestureRecognizerForAllForms. */
    public static Library getGestureLib() {
        return new GestureLib();
    }

    @Override
    public Object[] execute(String name, Object[] args) {
        switch (name) {
            case "showLoadingScreen": {
                // (skin, text, position, blocking, showProgress, config): the text is shown with the spinner.
                BlockingOverlay overlay = BlockingOverlay.getInstance();
                // Without a second argument, or when it is not a string, the message is set to
                // null.
                overlay.setMessage(args.length > 1 && args[1] instanceof String ? (String) args[1] : null);
                overlay.show();
                return null;
            }
            case "dismissLoadingScreen":
                BlockingOverlay.getInstance().dismiss();
                return null;
            case "openURL":
                return new Object[]{view(urlArgument(args), null)};
            case "openMediaURL":
                return new Object[]{view(urlArgument(args), "video/*")};
            case "openURLAsync": {
                // (url, options, callback): the callback learns whether an app took the URL.
                boolean opened = view(urlArgument(args), null);
                // With three or more arguments only the third can be the callback. With exactly
                // two, the second is taken as the callback.
                Object callback = args.length > 2 ? args[2] : args.length > 1 ? args[1] : null;
                if (callback instanceof Function) {
                    ((Function) callback).executeAsync(new Object[]{opened});
                }
                return null;
            }
            default:
                throw new LuaError(100, "Error", "voltmx.application." + name + " is not supported");
        }
    }

    private static String urlArgument(Object[] args) {
        if (args.length < 1 || !(args[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument: the URL must be a string");
        }
        return (String) args[0];
    }

    /** Hands the URL to the app that views it; false when none does. */
    private boolean view(String url, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type != null) {
            intent.setDataAndType(Uri.parse(url), type);
        } else {
            intent.setData(Uri.parse(url));
        }
        // Prefers the current activity, then the context given at construction, then the
        // application context.
        Context launcher = KonyMain.getActContext() != null ? KonyMain.getActContext() : context;
        if (launcher == null) {
            launcher = KonyMain.getAppContext();
        }
        if (launcher == KonyMain.getAppContext()) {
            // Starting an activity from the application context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only a missing viewer turns into false. Any other launch failure reaches the script.
        try {
            launcher.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "no app opens " + url);
            return false;
        }
    }

    private static final class FormHistoryLib extends JSLibrary {
        @Override
        public Object[] execute(String name, Object[] args) {
            if (name.equals("getCurrentForm")) {
                return new Object[]{LuaForm.getCurrentForm()};
            }
            if (name.equals("getPreviousForm")) {
                KonyMain main = KonyMain.getActContext();
                // With no activity there is no previous form, and the result is null.
                return new Object[]{main != null ? LuaForm.getForm(main.previousFormId) : null};
            }
            throw new LuaError(100, "Error", "voltmx.application." + name + " is not supported");
        }
    }

    private static final class GestureLib extends JSLibrary {
        @Override
        public Object[] execute(String name, Object[] args) {
            // Nothing in this runtime attaches one recognizer to every form.
            throw new LuaError(100, "Error", "voltmx.application." + name + " is not supported");
        }
    }

    /**
     * The app menus by id. An item is a list {id, text, icon, callback}; the current menu's shown
     * items become the activity's options menu.
     */
    private static final class AppMenuLib extends JSLibrary implements MenuHandler {
        static final AppMenuLib INSTANCE = new AppMenuLib();

        /**
         * The unnamed menu from setAppMenu is kept under the key "".
         */
        private final Hashtable<String, List<LuaTable>> menus = new Hashtable<String, List<LuaTable>>();
        /**
         * Hidden ids are shared by all menus, so an id hidden once is hidden in whichever menu
         * shows it.
         */
        private final List<String> hidden = new ArrayList<String>();
        private String currentMenuId;
        /**
         * -1 means no focused item. Switching menus resets it.
         */
        private int focusIndex = -1;

        @Override
        public Object[] execute(String name, Object[] args) {
            switch (name) {
                // Replaces any menu with the same id but does not publish. The options menu
                // changes at the next publish.
                case "createAppMenu":
                    // (menuId, items, skin, focusSkin)
                    menus.put(string(args, 0), items(args, 1));
                    return null;
                case "setAppMenu":
                    // (items, skin, focusSkin): an unnamed menu becomes current at once.
                    menus.put("", items(args, 0));
                    currentMenuId = "";
                    publish();
                    return null;
                case "setCurrentAppMenu": {
                    String id = string(args, 0);
                    if (!menus.containsKey(id)) {
                        throw new LuaError(101, "Error", "No app menu with id " + id);
                    }
                    currentMenuId = id;
                    focusIndex = -1;
                    publish();
                    return null;
                }
                case "getCurrentAppMenu":
                    // The unnamed menu is reported as no menu.
                    return new Object[]{currentMenuId == null || currentMenuId.isEmpty() ? null : currentMenuId};
                case "setAppMenuFocusIndex":
                    // intValue truncates, so 2.7 focuses index 2.
                    focusIndex = ((Number) args[0]).intValue();
                    return null;
                case "setAppMenuFocusByID": {
                    List<LuaTable> items = current();
                    for (int i = 0; i < items.size(); i++) {
                        // Ids compare as text, so a Double id 1.0 reads "1.0" and does not match
                        // "1". The last match wins, and an unknown id leaves the focus as it was.
                        if (String.valueOf(items.get(i).getTable(1.0)).equals(String.valueOf(args[0]))) {
                            focusIndex = i;
                        }
                    }
                    return null;
                }
                case "showAppMenuItems":
                case "hideAppMenuItems": {
                    // (itemIds[, menuId])
                    Object ids = args[0];
                    // Accepts one id or a list of ids.
                    Object[] list = ids instanceof LuaTable ? ((LuaTable) ids).list.toArray() : new Object[]{ids};
                    for (Object id : list) {
                        // Removing first keeps each id in the hidden list at most once. For show,
                        // the removal alone does the work.
                        hidden.remove(String.valueOf(id));
                        if (name.equals("hideAppMenuItems")) {
                            hidden.add(String.valueOf(id));
                        }
                    }
                    publish();
                    return null;
                }
                case "addAppMenuItemAt": {
                    // (menuId, index, item)
                    List<LuaTable> items = menu(string(args, 0));
                    // The index is 0-based and clamped: with 3 items, 7 becomes 3 (append) and -2
                    // becomes 0.
                    int index = Math.max(0, Math.min(items.size(), ((Number) args[1]).intValue()));
                    items.add(index, (LuaTable) args[2]);
                    publish();
                    return null;
                }
                case "removeAppMenuItemAt": {
                    // (menuId, index)
                    List<LuaTable> items = menu(string(args, 0));
                    int index = ((Number) args[1]).intValue();
                    // An out-of-range index removes nothing, but the menu is still republished.
                    if (index >= 0 && index < items.size()) {
                        items.remove(index);
                    }
                    publish();
                    return null;
                }
                default:
                    throw new LuaError(100, "Error", "voltmx.application." + name + " is not supported");
            }
        }

        private static String string(Object[] args, int i) {
            if (args.length <= i || !(args[i] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of argument: the menu id must be a string");
            }
            return (String) args[i];
        }

        private static List<LuaTable> items(Object[] args, int i) {
            if (args.length <= i || !(args[i] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of argument: the menu items must be a list");
            }
            List<LuaTable> items = new ArrayList<LuaTable>();
            // Each element is cast to LuaTable, so a non-table element raises ClassCastException.
            for (Object item : ((LuaTable) args[i]).list) {
                items.add((LuaTable) item);
            }
            return items;
        }

        private List<LuaTable> menu(String id) {
            List<LuaTable> items = menus.get(id);
            if (items == null) {
                throw new LuaError(101, "Error", "No app menu with id " + id);
            }
            return items;
        }

        private List<LuaTable> current() {
            List<LuaTable> items = currentMenuId != null ? menus.get(currentMenuId) : null;
            // With no current menu this is a fresh empty list, not stored, so changes to it are
            // lost.
            return items != null ? items : new ArrayList<LuaTable>();
        }

        /** The shown items of the current menu go to the activity's options menu. */
        private void publish() {
            Vector<MenuEntry> entries = new Vector<MenuEntry>();
            for (LuaTable item : current()) {
                MenuEntry entry = new MenuEntry();
                // Item fields sit at Lua positions 1 to 4, read with the keys 1.0 to 4.0.
                entry.id = String.valueOf(item.getTable(1.0));
                entry.key = entry.id;
                entry.title = String.valueOf(item.getTable(2.0));
                // Only a string icon is passed on. Anything else gives no icon.
                entry.icon = item.getTable(3.0) instanceof String ? item.getTable(3.0) : null;
                entry.visible = !hidden.contains(entry.id);
                entries.add(entry);
            }
            KonyMain.setMenuItems(entries);
            // This handler is registered again on every publish.
            KonyMain.setMenuHandler(this);
        }

        /** A picked entry runs its item's callback (the item's fourth element) with the item's id. */
        public void onMenuEntrySelected(MenuEntry entry) {
            for (LuaTable item : current()) {
                // Every item with this id and a function callback runs, not just the first.
                if (String.valueOf(item.getTable(1.0)).equals(entry.id) && item.getTable(4.0) instanceof Function) {
                    ((Function) item.getTable(4.0)).executeAsync(new Object[]{entry.id});
                }
            }
        }
    }
}
