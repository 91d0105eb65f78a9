package com.solvavo.api.ui;

/**
 * A native widget view that tells its kind ("KonyForm", "KonyRecyclerView", ...).
 */
public interface NamedWidget {
    /**
     * The name gives the widget's kind, not its id.
     */
    String getWidgetName();
}
