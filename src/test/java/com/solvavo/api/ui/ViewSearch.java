package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: finds a text view, or a view of a type, in a view tree. */
final class ViewSearch {
    private ViewSearch() {
    }

    /** The first TextView under view (itself included) that shows text. */
    static TextView findText(View view, String text) {
        return find(view, TextView.class, text, false);
    }

    /** As findText, among the views on screen only (a hidden tab page's texts are not found). */
    static TextView findShownText(View view, String text) {
        return find(view, TextView.class, text, true);
    }

    /** The first view of the type (a TextView or subclass) under view with that text, or with any text when text is null. */
    static TextView findText(View view, Class<?> type, String text) {
        return find(view, type, text, false);
    }

    /** The first view of the type under view (itself included). */
    static <T extends View> T findView(View view, Class<T> type) {
        // Same order as find: the view itself, then its children depth first; null when none
        // matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth first, a view before its children and children in order; the first match wins. A type
     * that is not a TextView passes isInstance and then fails the cast. isShown needs the view and
     * all its ancestors visible and attached.
     */
    private static TextView find(View view, Class<?> type, String text, boolean shownOnly) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))
                && (!shownOnly || view.isShown())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), type, text, shownOnly);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
