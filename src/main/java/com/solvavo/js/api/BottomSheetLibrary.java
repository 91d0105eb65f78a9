/*
 * Exposes bottom sheet actions to script code under a fixed namespace, routing each call by name
 * to the widget passed as the first parameter.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BottomSheetWidget;
import com.solvavo.libintf.JSLibrary;

public final class BottomSheetLibrary extends JSLibrary {
    private static String[] methodNames = {"show", "setState", "setLayout", "dismiss", "destroy"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.BottomSheet";
    }

    @Override
    public final Object[] execute(String name, Object[] params) {
        Object[] rv = null;
        // Each case casts params[0] to BottomSheetWidget, so any other argument type throws
        // ClassCastException; a name without a case does nothing.
        switch (name.intern()) {
            case "show":
                ((BottomSheetWidget) params[0]).requestShow();
                break;
            // The second parameter goes to the widget unchanged.
            case "setState":
                ((BottomSheetWidget) params[0]).setSheetState(params[1]);
                break;
            case "dismiss":
                ((BottomSheetWidget) params[0]).dismissSheet();
                break;
            case "destroy":
                ((BottomSheetWidget) params[0]).closeWidget();
                break;
        }
        // This is null for every name.
        return rv;
    }
}
