/*
 * Exposes setSelection and getSelection under "voltmx.ui.textbox2" by passing them to one shared
 * library from LibraryFactory. Any other method name returns null without reaching that library.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class TextBox2Lib extends JSLibrary {
    private static Library library; //Util functions for textbox2
    public TextBox2Lib() {
        // The delegate is static, so only the first construction builds it and later instances
        // share it.
        if (library != null) {
            return;
        }
        library = LibraryFactory.createTextBox2Library();
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.textbox2";
    }

    @Override
    public final Object[] execute(String methodID, Object[] params) {
        Object[] ret =null;
        switch(methodID.intern()) {
            case "setSelection":
                ret = library.execute("setSelection",params);
                break;
            case "getSelection":
                ret = library.execute("getSelection",params);
                break;
            // Names other than the two selection methods are dropped silently, with no log entry.
            default:
                ret =null;
        }
        return ret;
    }
}
