/*
 * An image view that draws only inside a clip rectangle set through setClipBounds; the rectangle
 * starts empty, so nothing is drawn until bounds are set.
 */
package automation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ClippedImageView extends ImageView {
    private final Rect clipRect = new Rect();

    public ClippedImageView( Context context ) {
        super(context);
    }

    @Override
    protected final void onDraw( Canvas canvas ) {
        canvas.clipRect(clipRect);
        super.onDraw(canvas);
    }

    public final void setClipBounds( int left, int top, int right, int bottom) {
        Drawable drawable = getDrawable();
        // Calls made before a drawable is assigned, or before layout gives the view a size, are
        // ignored and leave the previous clip in place.
        if (drawable == null) {
            return;
        }
        final int width = getWidth(); 
        final int height = getHeight();

        if ( width <= 0 || height <= 0 ) {
            return;
        }
        clipRect.set(left, top, right, bottom);
        invalidate();
    }
}
