package com.solvavo.api.util;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Collections;

/** Gives cloned widgets their script objects: a clone is reachable as parent.id, its children as clone.id. */
public final class CloneUtil {
    private CloneUtil() {
    }

    /**
     * Links the clone under its id in the script object of parent (when there is one) and, when
     * recursive, each child of a cloned container under the clone, down the tree.
     */
    public static void registerClone(LuaWidget clone, LuaWidget parent, boolean recursive) {
        if (clone == null || KonyMain.getVM() == null) {
            return;
        }
        if (parent != null) {
            KonyMain.getCloneBridge().attachClones(parent, Collections.singletonList(clone));
        }
        clone.setJsObjectCloneCreated(true);
        if (recursive && clone instanceof ContainerWidget) {
            ArrayList<LuaWidget> children = ((ContainerWidget) clone).children;
            KonyMain.getCloneBridge().attachClones(clone, children);
            for (LuaWidget child : children) {
                registerClone(child, null, true);
            }
        }
    }
}
