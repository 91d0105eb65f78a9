package app.bridge;

import com.solvavo.api.ui.ThemeReference;
import com.solvavo.vm.LuaNil;

/** Colors given to map shapes ("RRGGBBTT" strings, "$constant" names, or ARGB numbers). */
public final class ColorUtil {
    private ColorUtil() {
    }

    /** The ARGB color of value, or null when no color was given (null or nil), so the caller keeps its default. */
    public static Integer toColorInt(Object value) {
        if (value == null || value == LuaNil.nil) {
            return null;
        }
        return ThemeReference.resolveColor(value);
    }
}
