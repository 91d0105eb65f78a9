/*
 * Forwards "kony.ui.BottomSheet" calls to the BottomSheetWidget passed as the first argument,
 * choosing the widget method by index; every call returns null.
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
        return "kony.ui.BottomSheet";
    }

    @Override
    public final Object[] execute(int index, Object[] args) {
        switch (index) {
            case 0:
                ((BottomSheetWidget)args[0]).show();
                break;

            case 1: 
                ((BottomSheetWidget)args[0]).setState(args[1]);
                break;

            case 3: 
                ((BottomSheetWidget)args[0]).dismiss();
                break;
            
            case 4: 
                ((BottomSheetWidget)args[0]).destroy();
                break;
        }
        
        return null;
    }
}
