package com.solvavo.api.util;

import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.ThemeReference;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Applies the groups of a script's skin-property table (background, border, fonts, textShadow,
 * shadow) to a Skin. Each change marks the current form for a skin refresh.
 */
public final class SkinPropertyHelper {
    private SkinPropertyHelper() {
    }

    /** {color: "RRGGBBTT"} or {colors: [c1, c2, ...], angle: 0|90|180|270}. */
    public static void applyBackground(LuaTable table, Skin skin) {
        Object colors = table.getTable("colors");
        if (colors instanceof LuaTable && ((LuaTable) colors).list.size() > 1) {
            Vector list = ((LuaTable) colors).list;
            int[] values = new int[list.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = ThemeReference.resolveColor(list.get(i));
            }
            Object angle = table.getTable("angle");
            int orientation = angle instanceof Number ? Math.floorMod(((Number) angle).intValue() / 90, 4) : 0;
            skin.setGradient(values, orientation);
            ThemeManager.refreshRequired = true;
        } else if (table.getTable("color") != LuaNil.nil) {
            skin.setBackgroundColor(ThemeReference.resolveColor(table.getTable("color")));
            ThemeManager.refreshRequired = true;
        }
    }

    /** {color, width, radius}. */
    public static void applyBorder(LuaTable table, Skin skin) {
        if (table.getTable("color") != LuaNil.nil) {
            skin.setBorderColor(ThemeReference.resolveColor(table.getTable("color")));
            ThemeManager.refreshRequired = true;
        }
        if (table.getTable("width") instanceof Number) {
            skin.setBorderWidth(((Number) table.getTable("width")).intValue());
            ThemeManager.refreshRequired = true;
        }
        if (table.getTable("radius") instanceof Number) {
            skin.setCornerRadius(((Number) table.getTable("radius")).intValue());
            ThemeManager.refreshRequired = true;
        }
    }

    /** {color, size, style}. */
    public static void applyFonts(LuaTable table, Skin skin) {
        for (String key : new String[]{"color", "size", "style"}) {
            Object value = table.getTable(key);
            if (value != LuaNil.nil) {
                ThemeReference.setSkinProperty(key == "color" ? "fontColor" : key == "size" ? "fontSize" : "fontStyle", value, skin);
                ThemeManager.refreshRequired = true;
            }
        }
    }

    /** {color, offsetX, offsetY, radius}: the text's shadow. */
    public static void applyTextShadow(LuaTable table, Skin skin) {
        skin.setTextShadow(ThemeReference.resolveColor(table.getTable("color")), toFloat(table.getTable("radius")),
                toFloat(table.getTable("offsetX")), toFloat(table.getTable("offsetY")));
        ThemeManager.refreshRequired = true;
    }

    /** {depth}: the view's elevation in dp. */
    public static void applyShadow(LuaTable table, Skin skin) {
        skin.setShadowDepth(toFloat(table.getTable("depth")));
        ThemeManager.refreshRequired = true;
    }

    private static float toFloat(Object value) {
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }
}
