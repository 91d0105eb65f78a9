/*
 * Forwards each kony.ui.form call, with its name interned, to a shared Library from
 * LibraryFactory. The first constructor call sets that static delegate, and later instances reuse
 * it.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FormLibrary extends JSLibrary {
    private static Library library;

    public final String getNameSpace() {
        return "kony.ui.form";
    }

    public final Object[] execute(String paramString, Object[] paramArrayOfObject) {
        String param;
        return library.execute(param = paramString.intern(), paramArrayOfObject);
    }

    public FormLibrary() {
        if (library != null) return;
        library = LibraryFactory.getFormLibrary();
    }
}
