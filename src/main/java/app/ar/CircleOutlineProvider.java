/*
 * Produces a circular outline centred in the view's area after optional insets are subtracted. It
 * uses half the shorter side unless a smaller nonzero radius is given.
 */
package app.ar;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CircleOutlineProvider extends ViewOutlineProvider {
		private Rect insets;
		private int radius;
		public CircleOutlineProvider (final Rect insets,final int radius){
			this.insets = insets;
			this.radius = radius;
		}
		@Override
		public final void getOutline(View view, Outline outline) {
			int left = 0;
			int top = 0;
			int right = view.getWidth();
			int bottom = view.getHeight();
			if (insets != null) {
				left += insets.left;
				top += insets.top;
				right -= insets.right;
				bottom -= insets.bottom;
			}
			int width = right - left;
			int height = bottom - top;
			int outlineRadius = 0;
			// Integer halves round down, so an odd width of 101 gives a radius of 50.
			int widthRadius = width/2;
			int heightRadius = height/2;
			int centerX = left + widthRadius;
			int centerY = top + heightRadius;
			// On a non-square area, the outline becomes a square of side twice outlineRadius
			// around the centre, which setRoundRect draws as a circle. For example, a 100 × 200
			// area with radius 0 gives the rect 0,50,100,150 and radius 50; with radius 30 it
			// gives 20,70,80,130.
			if(width < height){
			  if(radius != 0 && radius <= widthRadius){
				  outlineRadius = radius;
				  left = centerX - outlineRadius;
				  right = centerX + outlineRadius;
				} else {
				  outlineRadius = widthRadius;
				}
				top  = centerY - outlineRadius;
				bottom = centerY + outlineRadius;
			}else if (height < width){
				if(radius != 0 && radius <= heightRadius){
					outlineRadius = radius;
					top = centerY - outlineRadius;
					bottom = centerY + outlineRadius;
				} else {
					outlineRadius = heightRadius;
				}
				left = centerX - outlineRadius;
				right = centerX + outlineRadius;
			} else {  // width == height
				// A square area keeps its full rect, and a nonzero radius is used as given, with
				// no check against half the side.
				outlineRadius = (radius == 0)?	widthRadius : radius;
			}
			outline.setRoundRect(left, top, right, bottom, outlineRadius);
			outline.setAlpha(0.0f);
		}
}
