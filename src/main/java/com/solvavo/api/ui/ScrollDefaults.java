package com.solvavo.api.ui;

import android.graphics.Color;

/** Defaults of the scroll views that wrap a list: the background behind its rows (none). */
public final class ScrollDefaults {
    /**
     * Transparent, so whatever lies behind the list's rows shows through.
     */
    public static final int DEFAULT = Color.TRANSPARENT;

    /**
     * Holds constants only and is never instantiated.
     */
    private ScrollDefaults() {
    }
}
