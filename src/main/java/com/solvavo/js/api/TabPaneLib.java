package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The voltmx.ui.TabPane class (registry key "TabPane"). The model base api.ui.TabPane is abstract
 * and 037 TabWidget is the view; the tree has no model class of this widget that compiles and no
 * script method, so it makes no widget and lists no method.
 */
public final class TabPaneLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }
}
