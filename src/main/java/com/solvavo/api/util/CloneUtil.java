package com.solvavo.api.util;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

/** Gives cloned widgets their script objects: a clone is reachable as parent.id, its children as clone.id. */
public final class CloneUtil {
    private CloneUtil() {
    }

    /**
     * Links the clone under its id in the script object of parent (when there is one) and each
     * child of a cloned container under the clone, down the tree (WidgetCloner.cloneNative).
     */
    public static void registerClone(LuaWidget clone, LuaWidget parent, boolean recursive) {
        if (clone == null || KonyMain.getVM() == null) {
            return;
        }
        WidgetCloner.cloneNative(clone, parent, false);
    }
}
