package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * voltmx.hybrid (registry key "hybrid"). The tree has no script method of this namespace yet, so
 * it lists none: a call answers "No such method".
 */
public final class HybridLib extends JSLibrary {

    /**
     * Only the namespace is declared, so every method call is rejected.
     */
    @Override
    public String getNameSpace() {
        return "voltmx.hybrid";
    }
}
