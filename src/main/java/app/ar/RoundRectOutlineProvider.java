/*
 * Produces a rounded-rectangle outline that covers the view minus optional insets, with a fixed
 * corner radius; a radius of 0 gives a plain rectangle.
 */
package app.ar;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutlineProvider extends ViewOutlineProvider {
	 private Rect insets;
	 private int radius;
	 public RoundRectOutlineProvider (Rect insets,int radius){
		 this.insets = insets;
		 this.radius = radius;
	 }
	@Override
	public final void getOutline(View view, Outline outline) {
		int left = 0;
		int top = 0;
		int width = view.getWidth();
		int height = view.getHeight();
		if (insets != null) {
			left += insets.left;
			top += insets.top;
			// For example, a 200 × 100 view with insets 10,5,10,5 yields the rect 10,5,190,95.
			width -= insets.right;
			height -= insets.bottom;
		}
          // width and height serve as the right and bottom edges
          outline.setRoundRect(left, top, width, height, radius);
          outline.setAlpha(0.0f);
	   }
}
