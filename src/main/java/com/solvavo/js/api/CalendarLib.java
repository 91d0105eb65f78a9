package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The voltmx.ui.Calendar class (registry key "Calendar"). The model bases (api.ui.WidgetStates)
 * are abstract and 035 CalendarWidget is the view; the tree has no model class of this widget that
 * compiles and no script method, so it makes no widget and lists no method.
 */
public final class CalendarLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }
}
