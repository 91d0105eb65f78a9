/*
 * Bridges script calls to the flex container Library that LibraryFactory supplies, holding it in
 * one static field that every instance shares.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FlexContainerLibrary extends JSLibrary {

    private static Library library;

    public FlexContainerLibrary() {
        // Only the first construction fetches the library, and later instances reuse it.
        if (library != null) {
            return;
        }
        library = LibraryFactory.getFlexContainerLibrary();
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.FlexContainer";
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {
        methodName = methodName.intern();
        return library.execute(methodName, params);

    }

}
