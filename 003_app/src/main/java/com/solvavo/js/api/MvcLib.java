/*
 * Maps the _kony.mvc methods showForm and destroyForm onto the form library's show and destroy
 * methods and returns its result; other names yield null.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class MvcLib extends JSLibrary {
    private static Library mvcLibrary;

    /**
     * mvcLibrary is static, so every construction replaces the form library shared by all
     * instances.
     */
    public MvcLib() {
        mvcLibrary = LibraryRegistry.getFormLibrary();
    }

    public final String getNameSpace() {
        return "_kony.mvc";
    }

    public final Object[] execute(String methodName, Object[] args) {
        Object[] result = null;
        String method;
        if((method = methodName.intern()) == "showForm") {
            result = mvcLibrary.execute("show", args);
        } else if(method == "destroyForm") {
            result = mvcLibrary.execute("destroy", args);
        }

        return result;
    }
}
