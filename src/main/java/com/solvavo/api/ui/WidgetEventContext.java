package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Where a widget inside a segment row (or another data-bound container) gets the context table its
 * event callbacks receive, e.g. {sectionIndex, rowIndex, widgetInfo}.
 */
public interface WidgetEventContext {
    LuaTable buildEventResult(Object eventContextData, boolean forEvent);
}
