/*
 * Supplies a view outline inside the padded view area. For a non-square area it is a centred
 * circle whose radius is half the shorter side or the given radius, whichever is smaller. For a
 * square area the outline keeps its full bounds.
 */
package app.animation;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutlineProvider extends ViewOutlineProvider 
{
	private Rect padding;
	private int radius;
	
	public RoundRectOutlineProvider(Rect padding, int radius)
	{
		this.padding = padding;
		this.radius = radius;
	}
	
	@Override
	public final void getOutline(View view, Outline outline) {
		int left = 0;
		int top = 0;
		int right = view.getWidth();
		int bottom = view.getHeight();
		if (padding != null)
		{
			left += padding.left;
			top += padding.top;
			right -= padding.right;
			bottom -= padding.bottom;
		}
		final int width = right - left;
		final int height = bottom - top;
		int cx = left + width / 2;
		int cy = top + height / 2;
		int radius;
		// The shorter side caps the radius: a zero radius, or one above half the shorter side,
		// becomes half of it, and the bounds shrink to a square of side 2·radius around the
		// centre.
		if (width < height)
		{
			if (this.radius == 0 || this.radius > width / 2)
			{
				radius = width / 2;
			}
			else
			{
				radius = this.radius;
				left = cx - radius;
				right = cx + radius;
			}

			top = cy - radius;
			bottom = cy + radius;
		}
		else if (width > height)
		{
			// For a 100x40 area with radius 0, the radius is 20 and the bounds become 30,0 to
			// 70,40; with radius 10 they become 40,10 to 60,30.
			if (this.radius == 0 || this.radius > height / 2)
			{
				radius = height / 2;
			}
			else
			{
				radius = this.radius;
				top = cy - radius;
				bottom = cy + radius;
			}

			left = cx - radius;
			right = cx + radius;
		}
		else
		{
			// Square areas keep their full bounds, and only a zero radius is replaced by half the
			// side; odd sizes lose a pixel to integer division.
			if (this.radius == 0)
			{
				radius = width / 2;
			}
			else
			{
				radius = this.radius;
			}
		}
		
		outline.setRoundRect(left, top, right, bottom, radius);
		outline.setAlpha(0.0f);
	}

}
