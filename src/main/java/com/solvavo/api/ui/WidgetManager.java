/*
 * Tracks which parent widgets hold which child widgets, as a map from each parent to the set it
 * holds, and calls a widget's cleanup() only once no parent holds it any more. A parent that adds
 * the same widget twice still holds it once, so a single cleanUpWidget from that parent releases
 * it.
 */
package com.solvavo.api.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The widgets that containers (segments, templates) keep alive by reference count: a widget is
 * added when its first holder retains it and cleaned up (its view dropped) when the last one
 * releases it.
 */
public final class WidgetManager {
    /**
     * A parent stays a key only while its set is non-empty, because addWidget always adds a widget
     * and cleanUpWidget removes emptied sets.
     */
    private final HashMap<LuaWidget, HashSet<LuaWidget>> widgetsByParent = new HashMap<LuaWidget, HashSet<LuaWidget>>();

    public void addWidget(LuaWidget parent, LuaWidget widget) {
        HashSet<LuaWidget> widgets = widgetsByParent.get(parent);
        if (widgets == null) {
            widgets = new HashSet<LuaWidget>();
            widgetsByParent.put(parent, widgets);
        }
        widgets.add(widget);
    }

    public void addWidgets(LuaWidget parent, List<LuaWidget> widgets) {
        for (LuaWidget widget : widgets) {
            addWidget(parent, widget);
        }
    }

    public void cleanUpWidget(LuaWidget parent, LuaWidget widget) {
        HashSet<LuaWidget> widgets = widgetsByParent.get(parent);
        if (widgets != null) {
            widgets.remove(widget);
            if (widgets.isEmpty()) {
                widgetsByParent.remove(parent);
            }
        }
        // The scan covers every remaining parent. cleanup also runs for a widget this parent never
        // added, as long as no other parent holds it.
        for (HashSet<LuaWidget> held : widgetsByParent.values()) {
            if (held.contains(widget)) {
                return;
            }
        }
        widget.cleanup();
    }

    public void cleanUpWidgets(LuaWidget parent, List<LuaWidget> widgets) {
        // Iterating over a copy keeps the loop intact if cleanup changes the caller's list.
        for (LuaWidget widget : new ArrayList<LuaWidget>(widgets)) {
            cleanUpWidget(parent, widget);
        }
    }
}
