package app.segment;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import com.solvavo.api.util.GradientBuilder;

// A row or section-header background: a linear gradient at an angle (0 bottom to top, 90 left to
// right, 180 top to bottom, 270 right to left) through the colours at the given stops, with rounded
// corners when radii are set.
public final class GradientBackground extends Drawable {
    /**
     * Built once. Each bounds change asks it for a shader sized to the new width and height.
     */
    private final GradientBuilder gradient;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] radii;

    public GradientBackground(int angle, int[] colors, float[] positions) {
        gradient = GradientBuilder.ofAngle(angle, colors, positions);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The shader is rebuilt here because its end points depend on the size. Until bounds are
        // set, the paint has no shader.
        paint.setShader(gradient.createShader(bounds.width(), bounds.height()));
    }

    public void setCornerRadius(float radius) {
        // The same radius for x and y of all four corners, so 8 gives eight values of 8.
        setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    }

    /** Eight values: x and y radius of the top-left, top-right, bottom-right, bottom-left corner. */
    public void setCornerRadii(float[] cornerRadii) {
        // Copied, so later writes to the caller's array do not change the corners.
        radii = cornerRadii.clone();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radii == null) {
            // Without radii the whole bounds are filled, with square corners.
            canvas.drawRect(getBounds(), paint);
            return;
        }
        // A new path on each draw, so it always follows the current bounds.
        Path path = new Path();
        path.addRoundRect(new RectF(getBounds()), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the colours and alpha may include transparency.
        return PixelFormat.TRANSLUCENT;
    }
}
