package com.solvavo.api.ui;

import android.view.View;

/**
 * App-wide accessibility state: whether accessibility actions are suppressed for the views, and the
 * view that last reported an accessibility event.
 */
public final class AccessibilityState {
    public static boolean suppressed;
    /**
     * This static reference keeps the view, and through it its context, reachable until it is
     * replaced.
     */
    public static View currentView;

    private AccessibilityState() {
    }
}
