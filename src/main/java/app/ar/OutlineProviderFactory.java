/*
 * Turns a widget's outline settings table into a ViewOutlineProvider. Shape 0 gives a plain
 * rectangle, 1 gives a rounded rectangle with the given radius, 2 gives a circle, and any other
 * shape returns null.
 */
package app.ar;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public final class OutlineProviderFactory {
	 public static ViewOutlineProvider create(final Hashtable widgetData, final LuaWidget luaWidget) {
      ViewOutlineProvider outlineProvider = null;
		Object obj = null;
		Rect bounds = null;
		int radius = 0;
          // Keys that are missing or set to LuaNil.nil fall back to defaults: shape 0, bounds not
          // in pixels, no insets and radius 0. Values that are present must be Double or Boolean,
          // or the cast throws.
          final int shape = ((obj = widgetData.get("shape")) != null && obj != LuaNil.nil) ? ((Double) obj).intValue() : 0;
          final boolean boundsInPixels = (obj = widgetData.get("boundsInPixel")) != null && obj != LuaNil.nil && ((Boolean) obj).booleanValue();
          if ((obj = widgetData.get("bounds")) != null && obj != LuaNil.nil) {
              // The four converted values become the left, top, right and bottom insets that the
              // providers subtract from the view's edges.
              final int[] convertToScreenPixels = luaWidget.convertToScreenPixels(obj, luaWidget.getParent(), boundsInPixels);
              bounds = new Rect(convertToScreenPixels[0], convertToScreenPixels[1], convertToScreenPixels[2], convertToScreenPixels[3]);
          }
          if ((obj = widgetData.get("radius")) != null && obj != LuaNil.nil) {
              // The radius arrives in dp and is converted to pixels.
              radius = Skin.dpToPx(((Double) obj).intValue());
          }
           if (shape == 0) {
               outlineProvider = new RoundRectOutlineProvider(bounds, 0);
           } else if (shape == 1) {
               outlineProvider = new RoundRectOutlineProvider(bounds, radius);
           } else if (shape == 2) {
               outlineProvider = new CircleOutlineProvider(bounds, radius);
           }
           return outlineProvider;
       }
}
