package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.Typeface;

import com.solvavo.api.util.ThemeManager;

/**
 * A skin held as a value (instead of a skin name), and the mapping from a theme file's skin
 * properties and colors onto a Skin.
 */
public class ThemeReference {
    private final Skin skin;

    public ThemeReference(Skin skin) {
        this.skin = skin;
    }

    public Skin getSkin() {
        return skin;
    }

    /**
     * A color is "RRGGBBTT": red, green, blue and the transparency in percent as hex ("00"
     * opaque, "64" = 100 fully transparent); a "$name" is a color constant of the current theme.
     * Numbers are taken as ARGB ints; anything unreadable is transparent.
     */
    public static int resolveColor(Object value) {
        // A Number is used as an ARGB int as it stands, so its own alpha is kept.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (!(value instanceof String)) {
            return Color.TRANSPARENT;
        }
        String s = ((String) value).trim();
        if (s.startsWith("$")) {
            // The constant's text is then read the same way and may itself start with "#".
            s = ThemeManager.getColorConstant(s.substring(1));
            if (s == null) {
                return Color.TRANSPARENT;
            }
        }
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        try {
            // Fewer than six digits, or digits that are not hex, throw and end up as transparent.
            int rgb = (int) Long.parseLong(s.substring(0, 6), 16);
            // The transparency is capped at 100. For example, "FF000032" has 0x32 = 50, so alpha =
            // round(255 * 50 / 100) = 128, giving 0x80FF0000.
            int transparency = s.length() >= 8 ? Math.min(100, Integer.parseInt(s.substring(6, 8), 16)) : 0;
            int alpha = Math.round(255 * (100 - transparency) / 100f);
            return (alpha << 24) | (rgb & 0xFFFFFF);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    /** One property of a skin in a theme file, e.g. "fontColor": "ff000000", "fontSize": 14. */
    public static void setSkinProperty(String propertyId, Object value, Skin skin) {
        // The id is interned so the == tests against string literals below match by content.
        String id = propertyId.intern();
        if (id == "backgroundColor") {
            skin.setBackgroundColor(resolveColor(value));
        } else if (id == "borderColor") {
            skin.setBorderColor(resolveColor(value));
        } else if (id == "borderWidth" && value instanceof Number) {
            skin.setBorderWidth(((Number) value).intValue());
        } else if (id == "cornerRadius" && value instanceof Number) {
            skin.setCornerRadius(((Number) value).intValue());
        } else if (id == "fontColor") {
            skin.setTextColor(resolveColor(value));
        } else if (id == "fontSize" && value instanceof Number) {
            skin.setTextSize(((Number) value).floatValue());
        } else if (id == "fontStyle" && value instanceof String) {
            skin.setTypefaceStyle(toTypefaceStyle((String) value));
            // Underline is tested apart from bold and italic, so "boldunderline" gives bold and
            // underlined.
            skin.setUnderlined(((String) value).toLowerCase().contains("underline"));
        } else if (id == "backgroundImage" && value instanceof String) {
            skin.setBackgroundImage((String) value);
        } else if (id == "tintColor") {
            skin.setTintColor(resolveColor(value));
        } else if (id == "textTransform" && value instanceof String) {
            // Any other text resets the transform to none.
            skin.setTextTransform("uppercase".equals(value) ? Skin.TEXT_TRANSFORM_UPPER
                    : "lowercase".equals(value) ? Skin.TEXT_TRANSFORM_LOWER : Skin.TEXT_TRANSFORM_NONE);
        }
    }

    /** "bold", "italic", "bolditalic" (any case); anything else is normal. */
    static int toTypefaceStyle(String style) {
        String s = style.toLowerCase();
        boolean bold = s.contains("bold");
        boolean italic = s.contains("italic");
        // contains() matches "BoldItalic" and "italic bold" alike.
        return bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;
    }
}
