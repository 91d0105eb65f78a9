package com.solvavo.android;

import java.util.Vector;

/**
 * App-wide registries that a restart clears: the user widget (component) types registered.
 */
public final class AppState {
    /**
     * It is final, so a restart empties this same Vector rather than replacing it.
     */
    public static final Vector registeredMasters = new Vector();

    private AppState() {
    }
}
