/*
 * Forwards each kony.ui.FlexContainer call, with its name interned, to a shared Library from
 * LibraryFactory and returns its result unchanged. The first constructor call sets that static
 * delegate, and later instances reuse it.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FlexContainerLibrary extends JSLibrary {
    private static Library library;

    public final String getNameSpace() {
        return "kony.ui.FlexContainer";
    }

    public final Object[] execute(String paramString, Object[] paramArrayOfObject) {
        String param;
        Object[] res = library.execute(param = paramString.intern(), paramArrayOfObject);
        return res;
    }

    public FlexContainerLibrary() {
        if (library != null) return;
        library = LibraryFactory.getFlexContainerLibrary();
    }
}
