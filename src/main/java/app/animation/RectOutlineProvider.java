/*
 * Supplies a view outline that covers the view minus optional padding insets, with corners rounded
 * by a fixed radius.
 */
package app.animation;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RectOutlineProvider extends ViewOutlineProvider 
{
	private Rect padding;
	private int radius;
	
	public RectOutlineProvider(Rect padding, int radius)
	{
		this.padding = padding;
		this.radius = radius;
	}
	
	@Override
	public final void getOutline(View view, Outline outline) {
		int right = view.getWidth();
		int bottom = view.getHeight();
		int left = 0;
		int top = 0;
		// Null padding keeps the full view size; otherwise a 100x50 view with insets of 10 on each
		// side gives 10,10 to 90,40.
		if (padding != null)
		{
			left += padding.left;
			top += padding.top;
			right -= padding.right;
			bottom -= padding.bottom;
		}
		outline.setRoundRect(left, top, right, bottom, radius);
		outline.setAlpha(0.0f);
	}

}
