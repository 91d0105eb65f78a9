/*
 * An ImageView that draws its image only inside the rectangle held in clipBounds. updateClipRect
 * stores the rectangle and requests a redraw, and onDraw applies it to the canvas before the
 * normal image drawing. If there is no drawable, or the view has no size yet, the update is
 * skipped and the old rectangle stays.
 */
package app.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that only draws inside a settable clip rectangle.
 */
public final class ClippedImageView extends ImageView {

	/**
	 * Starts as an empty rectangle, so nothing is drawn until updateClipRect succeeds.
	 */
	private final Rect clipBounds =  new Rect();
	
	public ClippedImageView(final Context context) {
		super(context);
	}
	
	@Override
	protected final void onDraw(final Canvas canvas) {
		canvas.clipRect(this.clipBounds);
		super.onDraw(canvas);
	}
	
	public final void updateClipRect(final int left, final int top, final int right, final int bottom) {
		final Drawable dr = this.getDrawable();
		if (dr == null)
			return;
		
		final int width = this.getWidth();
		final int height = this.getHeight();
		
		if (width <= 0 || height <= 0)
			return;

		this.clipBounds.set(left,top, right, bottom);
		this.invalidate();
	}
}
