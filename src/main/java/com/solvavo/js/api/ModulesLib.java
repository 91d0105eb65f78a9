package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * voltmx.modules (registry key "modules"). The tree has no script method of this namespace yet, so
 * it lists none: a call answers "No such method".
 */
public final class ModulesLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        // Only the namespace is declared, so every method call is rejected.
        return "voltmx.modules";
    }
}
