package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * voltmx.safetynet (registry key "safetynet"). The tree has no script method of this namespace
 * yet, so it lists none: a call answers "No such method".
 */
public final class SafetyNetLib extends JSLibrary {

    @Override
    public String getNameSpace() {
        return "voltmx.safetynet";
    }
}
