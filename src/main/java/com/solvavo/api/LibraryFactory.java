package com.solvavo.api;

import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.libintf.Library;

/**
 * The shared widget-method libraries that the kony.ui.* pass-through namespaces forward their
 * calls to: one form library and one flex container library for the whole app.
 */
public final class LibraryFactory {

    private static Library formLibrary;
    private static Library flexContainerLibrary;

    private LibraryFactory() {
    }

    public static synchronized Library getFormLibrary() {
        if (formLibrary == null) {
            formLibrary = new FormLib();
        }
        return formLibrary;
    }

    public static synchronized Library getFlexContainerLibrary() {
        if (flexContainerLibrary == null) {
            flexContainerLibrary = new FlexContainerLib();
        }
        return flexContainerLibrary;
    }
}
