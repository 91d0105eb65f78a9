package com.solvavo.api.util;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

/**
 * The widget-level shadow properties (shadowColor, shadowOffset, shadowRadius) over a skin. A
 * view's shadow comes from its elevation, so the radius sets the skin's shadow depth; Android
 * draws the elevation shadow's color and offset itself.
 */
public final class ShadowUtil {
    private ShadowUtil() {
    }

    /** Puts the widget's shadow properties on the skin; false when the skin is null or none is set. */
    public static boolean applyShadowOverrides(LuaWidget widget, Skin skin) {
        if (skin == null) {
            return false;
        }
        Object color = widget.getTable(LuaWidget.ATTR_WIDGET_SHADOW_COLOR);
        Object offset = widget.getTable(LuaWidget.ATTR_WIDGET_SHADOW_OFFSET);
        Object radius = widget.getTable(LuaWidget.ATTR_WIDGET_SHADOW_RADIUS);
        if (radius instanceof Number) {
            skin.setShadowDepth(((Number) radius).floatValue());
        }
        return radius instanceof Number || color instanceof String || offset instanceof LuaTable;
    }
}
