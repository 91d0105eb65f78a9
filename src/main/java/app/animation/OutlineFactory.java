/*
 * Builds a ViewOutlineProvider from a table of shape, bounds, boundsInPixel and radius. Bounds are
 * converted to screen pixels relative to the widget's parent, and radius is converted from dp to
 * pixels. Shape 0 gives a rectangle provider with radius 0, shape 1 a rectangle provider with the
 * radius, shape 2 a RoundRectOutlineProvider, and any other shape null.
 */
package app.animation;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public final class OutlineFactory {
    public static ViewOutlineProvider createOutlineProvider(Hashtable table, LuaWidget luaWidget){
        ViewOutlineProvider obj;
        ViewOutlineProvider viewOutlineProvider = null;
        int shape = 0;
        Object shapeValue = table.get("shape");
        if (shapeValue != null && shapeValue != LuaNil.nil) {
            shape = ((Double) shapeValue).intValue();
        }
        Object boundsInPixelValue = table.get("boundsInPixel");
        // An absent key and LuaNil.nil both count as unset, so boundsInPixel defaults to false,
        // shape to 0, radius to 0, and rect stays null.
        boolean boundsInPixels = boundsInPixelValue != null && boundsInPixelValue != LuaNil.nil && ((Boolean) boundsInPixelValue).booleanValue();
        Object boundsValue = table.get("bounds");
        Rect rect = null;
        if (!(boundsValue == null || boundsValue == LuaNil.nil)) {
            // convertToScreenPixels must return at least four ints, used as Rect left, top, right
            // and bottom.
            int[] bounds = luaWidget.convertToScreenPixels(boundsValue, luaWidget.getParent(), boundsInPixels);
            rect = new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
        Object radiusValue = table.get("radius");
        int radius = (radiusValue == null || radiusValue == LuaNil.nil) ? 0 : Skin.dpToPx(((Double) radiusValue).intValue());
        if (shape == 0) {
            viewOutlineProvider = new RectOutlineProvider(rect, 0);
            obj = viewOutlineProvider;
        } else if (shape == 1) {
            viewOutlineProvider = new RectOutlineProvider(rect, radius);
            obj = viewOutlineProvider;
        } else {
            obj = shape != 2 ? null : new RoundRectOutlineProvider(rect, radius);
        }
        return obj;
    }
}
