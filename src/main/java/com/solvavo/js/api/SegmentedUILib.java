/*
 * Forwards every method call under the "voltmx.ui.SegmentedUI" namespace to one shared
 * SegmentedUI2Lib instance, whatever the method name.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class SegmentedUILib extends JSLibrary {
    private static Library library; //Util functions for segmentedUI
    public SegmentedUILib() {
        // The delegate is static, so only the first constructor call creates it and later
        // instances reuse it.
        if (library != null) {
            return;
        }
        library = new SegmentedUI2Lib();
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.SegmentedUI";
    }

    @Override
    public final Object[] execute(String methodID, Object[] params) {
        switch(methodID.intern()) {
            default:
                return library.execute(methodID,params);
        }
    }
}
