/*
 * Builds a ViewOutlineProvider for a widget from a property table. Missing or nil entries leave
 * the defaults: shape 0, boundsInPixel false, no bounds and radius 0. Shapes 0 and 1 give a
 * RectOutlineProvider, shape 2 gives a RoundRectOutlineProvider, and any other shape gives null.
 */
package automation;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import app.animation.RectOutlineProvider;
import app.animation.RoundRectOutlineProvider;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public final class OutlineProviderFactory {
	public static ViewOutlineProvider createOutlineProvider (Hashtable properties, final LuaWidget widget) {
		int shape = 0;
		Object value;
		ViewOutlineProvider provider;
		if((value = properties.get("shape")) != null && value != LuaNil.nil) {
			shape = ((Double)value).intValue();
		}

		boolean boundsInPixel = false;
		if((value = properties.get("boundsInPixel")) != null && value != LuaNil.nil) {
			boundsInPixel = ((Boolean)value).booleanValue();
		}

		Rect bounds = null;
		if((value = properties.get("bounds")) != null && value != LuaNil.nil) {
			// boundsInPixel is read before this point because it tells convertToScreenPixels how
			// to interpret the bounds relative to the parent.
			int[] pixels = widget.convertToScreenPixels(value, widget.getParent(), boundsInPixel);
			bounds = new Rect(pixels[0], pixels[1], pixels[2], pixels[3]);
		}

		int radius = 0;
		if((value = properties.get("radius")) != null && value != LuaNil.nil) {
			// The radius is given in dp and is converted to pixels here.
			radius = Skin.dpToPx(((Double)value).intValue());
		}

		if(shape == 0) {
			// Here shape is 0, so the provider receives 0 as its second argument, unlike shape 1,
			// which passes radius.
			provider = new RectOutlineProvider(bounds, shape);
		} else if(shape == 1) {
			provider = new RectOutlineProvider(bounds, radius);
		} else if(shape == 2) {
			provider = new RoundRectOutlineProvider(bounds, radius);
		} else {
			provider = null;
		}

		return provider;
	}
}
