package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The voltmx.ui.Calendar class (registry key "Calendar"). It lists no method: WidgetLib's Calendar
 * class, joined with it at the same path, makes the model (api.ui.WidgetStates, view 035
 * CalendarWidget) and answers the methods every widget has.
 */
public final class CalendarLib extends JSLibrary {

    /**
     * Shares "voltmx.ui" with the other widget classes; the registry key tells them apart.
     */
    @Override
    public String getNameSpace() {
        return "voltmx.ui";
    }
}
