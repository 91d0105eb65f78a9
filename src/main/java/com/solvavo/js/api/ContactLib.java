package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.libintf.JSLibrary;

/**
 * voltmx.contact (registry key "contact"). The tree has no script method of this namespace yet, so
 * it lists none: a call answers "No such method".
 */
public final class ContactLib extends JSLibrary {

    /** The registry builds it with the application context; no method of the tree needs it yet. */
    public ContactLib(Context context) {
    }

    /**
     * Answers the full script path, while the registry key stays "contact".
     */
    @Override
    public String getNameSpace() {
        return "voltmx.contact";
    }
}
