/*
 * Keeps a stroke path, a fill path and an outline path in step with the shape's size and corner
 * radii. onResize lays out the rectangles: the stroke rectangle sits half a stroke width inside
 * the bounds and the outline rectangle a full stroke width inside. The fill rectangle depends on
 * whether a stroke and radii are set. The setters store configuration and, once the shape has a
 * nonzero size, call onResize again so the paths match at once. Callers fill with draw and then
 * paint the border with drawStroke, which uses the shape's own paint.
 */
package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * Rectangle or rounded-rectangle shape with an optional solid, dashed or
 * gradient stroke, a fill path and an outline path.
 */
public final class StrokedRoundRectShape extends Shape {


    /**
     * Eight values, two per corner, in the order Path.addRoundRect expects; null means square
     * corners. The outline and getOutline use only the first value.
     */
    private float[] cornerRadii;

    // Stroke state
    private int strokeWidth;
    /**
     * Stays null until a stroke setter with a positive width runs; initPaints is triggered by this
     * field, and updateStrokePath skips while it is null.
     */
    private Path borderPath;
    private RectF strokeRect;
    private Paint borderPaint;
    private String strokeStyle;
    private float[] dashIntervals;

    // Fill state
    private Path fillPath = new Path();
    private RectF fillRect;

    //Gradient state
    private GradientBuilder shaderFactory;

    // Outline state
    private Path outlinePath = new Path();
    private RectF outlineRect;

    /** Lazily creates the stroke path and paint. */
    private void initPaints() {
        borderPath = new Path();

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Set the corner radii array and rebuild both paths. */
    public final void setCornerRadii(final float[] radii) {
        // Both rebuilds do nothing before the first onResize, because the rects are still null;
        // the outline path keeps its old radii until the next onResize.
        this.cornerRadii = radii;
        updateStrokePath();
        updateFillPath();
    }

    /** Configure a solid-color stroke. */
    public final void setStroke(final int widthPixels, final int color) {
        // A zero or negative width is ignored and leaves any earlier stroke settings in place.
        if (widthPixels <= 0) {
            return;
        }
        if (borderPath == null) {
            initPaints();
        }
        strokeWidth = widthPixels;
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(widthPixels);
        // Before the shape has a size there are no bounds to lay out against, so the rects are
        // built on the first resize instead.
        if (getWidth() != 0 && getHeight() != 0) {
            onResize(getWidth(), getHeight());
        }
    }

    /** Configure a gradient stroke. */
    public final void setStrokeShader(final int widthPixels, final GradientBuilder shaderFactory) {
        if (widthPixels <= 0) {
            return;
        }
        if (borderPath == null) {
            initPaints();
        }
        strokeWidth = widthPixels;
        borderPaint.setStrokeWidth(widthPixels);
        this.shaderFactory = shaderFactory;
        // The shader depends on the bounds, so it is only created here when a size is known;
        // onResize recreates it on each later size change.
        if (shaderFactory != null && getWidth() != 0 && getHeight() != 0) {
            borderPaint.setShader(shaderFactory.createShader(getWidth(), getHeight()));
        }
        if (getWidth() != 0 && getHeight() != 0) {
            onResize(getWidth(), getHeight());
        }
    }

    // ─── Path rebuilding ──────────────────────────────────────

    private void updateStrokePath() {
        // strokeRect exists only after an onResize with a positive stroke width, and borderPath
        // only after a stroke setter ran.
        if (strokeRect == null || borderPath == null) {
            return;
        }
        borderPath.reset();
        if (cornerRadii != null) {
            borderPath.addRoundRect(strokeRect, cornerRadii, Path.Direction.CCW);
        }
        else {
            borderPath.addRect(strokeRect, Path.Direction.CCW);
        }
    }

    /**
     * fillRect exists only after the first onResize; fillPath is created with the shape, so it
     * needs no null check.
     */
    private void updateFillPath() {
        if (fillRect == null) {
            return;
        }
        fillPath.reset();
        if (cornerRadii != null) {
            fillPath.addRoundRect(fillRect, cornerRadii, Path.Direction.CCW);
        }
        else {
            fillPath.addRect(fillRect, Path.Direction.CCW);
        }
    }

    // ─── Shape callbacks ──────────────────────────────────────

    @Override
    protected final void onResize(final float width, final float height) {
        
        super.onResize(width, height);

        // A stroke is centred on its path, so the stroke rect is inset by half the width. With
        // width 100, height 50 and stroke 4, the stroke rect is 2,2,98,48, and the outer edge of
        // the line lands on the bounds.
        final float strokeHalf = (float) strokeWidth / 2;

        // --- Outline rect (stroke-inset) ---
        if (outlineRect == null) {
            outlineRect = new RectF();
        }
        // The outline sits inside the whole stroke; the same example gives 4,4,96,46.
        outlineRect.left = 0 + strokeWidth;
        outlineRect.top = 0 + strokeWidth;
        outlineRect.right = width - strokeWidth;
        outlineRect.bottom = height - strokeWidth;

        // --- Stroke rect ---
        if (strokeWidth > 0) {
            if (strokeRect == null) {
                strokeRect = new RectF();
            }
            strokeRect.left = 0.0f + strokeHalf;
            strokeRect.top = 0.0f + strokeHalf;
            strokeRect.right = width - strokeHalf;
            strokeRect.bottom = height - strokeHalf;

            // --- Fill rect (same as stroke rect if cornerRadii exist, else inset by the full stroke) ---
            if (cornerRadii != null) {
                if (fillRect == null) {
                    fillRect = new RectF();
                }
                fillRect.left = strokeRect.left;
                fillRect.top = strokeRect.top;
                fillRect.right = strokeRect.right;
                fillRect.bottom = strokeRect.bottom;
            }
            else {
                if (fillRect == null) {
                    fillRect = new RectF();
                }
                fillRect.left = 0 + strokeWidth;
                fillRect.top = 0 + strokeWidth;
                fillRect.right = width - strokeWidth;
                fillRect.bottom = height - strokeWidth;
            }
        }
        else {
            // With no stroke the fill covers the full bounds, which is 0,0,100,50 in the example.
            if (fillRect == null) {
                fillRect = new RectF();
            }
            fillRect.left = 0.0f;
            fillRect.top = 0.0f;
            fillRect.right = width;
            fillRect.bottom = height;
        }

        // The paths are rebuilt only after all rects are set, since both update methods read them.
        updateStrokePath();
        updateFillPath();

        
        outlinePath.reset();
        if (cornerRadii != null) {
            float[] radii = cornerRadii;
            if (strokeWidth != 0) {
                // strokeWidth / 2 is integer division, and all eight radii come from the first
                // corner: radius 10 with stroke 4 gives 8, and with stroke 3 gives 9.
                float cornerRad = cornerRadii[0] - (strokeWidth / 2);
                radii = new float[] { cornerRad, cornerRad, cornerRad, cornerRad, cornerRad, cornerRad, cornerRad, cornerRad };
            }
            outlinePath.addRoundRect(outlineRect, radii, Path.Direction.CCW);
        }
        else {
            outlinePath.addRect(outlineRect, Path.Direction.CCW);
        }

        // Update shader for new bounds
        if (shaderFactory != null) {
            // borderPaint is non-null here, because shaderFactory is only assigned in
            // setStrokeShader after initPaints.
            borderPaint.setShader(shaderFactory.createShader(width, height));
        }
    }

    /** Draw the fill path using the given paint. */
    public final void draw(final Canvas canvas, final Paint paint) {
        // The caller's paint is changed in place; with a stroke it is widened by the stroke width
        // so the fill also covers the area under the border.
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        else {
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawPath(fillPath, paint);
    }

    public final void drawStroke(final Canvas canvas) {
        // The dash effect is set before this draw, so it applies from the first call.
        if ((borderPaint != null) && (strokeStyle != null) && strokeStyle.equalsIgnoreCase("dashed")) {
            // A new effect with phase 0 is built on each call from the current intervals.
            borderPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
        }
        // Before the first resize the border path is still empty, so this draws nothing visible.
        if (borderPath != null) {
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    /**
     * Returns the live path, which buildOffsetPath may have replaced with a shifted rectangle
     * until the next onResize.
     */
    public final Path getOutlinePath() {
        return outlinePath;
    }

    /** Build a path offset from the outline rect. */
    public final Path buildOffsetPath(final int shiftX, final int shiftY) {
        // The shared outline path is overwritten, not copied, so the inset outline is lost until
        // the next onResize.
        outlinePath.reset();
        final RectF tempRect = new RectF();
        // Without a prior onResize the rect starts at all zeros, so the result is a zero-size
        // rectangle at the shift offset.
        if (outlineRect != null) {
            tempRect.left = outlineRect.left;
            tempRect.top = outlineRect.top;
            tempRect.bottom = outlineRect.bottom;
            tempRect.right = outlineRect.right;
        }
        tempRect.left += shiftX;
        tempRect.top += shiftY;
        tempRect.bottom += shiftY;
        tempRect.right += shiftX;

        // Unlike onResize, this uses the unadjusted corner radii; for example, outline 4,4,96,46
        // shifted by 3,5 becomes 7,9,99,51.
        if (cornerRadii != null) {
            outlinePath.addRoundRect(tempRect, cornerRadii, Path.Direction.CCW);
        }
        else {
            outlinePath.addRect(tempRect, Path.Direction.CCW);
        }
        return outlinePath;
    }

    /**
     * Prefers the stroke rect and falls back to the fill rect; coordinates are truncated to ints
     * and only the first corner radius is used.
     */
    @Override
    public final void getOutline(final Outline outline) {
        if (strokeRect != null) {
            if (cornerRadii != null) {
                outline.setRoundRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom, cornerRadii[0]);
            }
            else {
                outline.setRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom);
            }
        }
        else if (fillRect != null) {
            if (cornerRadii != null) {
                outline.setRoundRect((int) fillRect.left, (int) fillRect.top, (int) fillRect.right, (int) fillRect.bottom, cornerRadii[0]);
            }
            else {
                outline.setRect((int) fillRect.left, (int) fillRect.top, (int) fillRect.right, (int) fillRect.bottom);
            }
        }
        super.getOutline(outline);
    }

    /**
     * The pattern is only stored here; it takes effect on the next drawStroke, and only when the
     * style is "dashed" in any letter case.
     */
    public final void setDashPattern(final String style, final float[] intervals) {
        strokeStyle = style;
        dashIntervals = intervals;
    }
}
