/*
 * A view that blurs another view on every draw. It renders the target into a downsampled bitmap,
 * blurs that bitmap with RenderScript's intrinsic blur, scales the result back up onto its own
 * canvas and covers it with a tint. Nothing is drawn until setBlurTarget is called, and
 * setBlurRadius configures the shared script. The public drawing flag stops re-entry and is set
 * before the target is drawn. This class never resets it, so onDraw draws nothing more after the
 * first blur unless other code clears the flag.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public final class BlurView extends View {
    private View blurTarget;
    private ScriptIntrinsicBlur blurScript;
    private RenderScript renderScript;
    private Allocation inputAllocation, outputAllocation;
    private Bitmap inputBitmap, outputBitmap;
    private Canvas bitmapCanvas;
    private int downsampleFactor; // determines by how many times the image should be shrunk before blurring
    private int tintColor;
    private int defaultColor = Color.parseColor("#227F7F7F");

    public BlurView(Context context) {

        super(context);

        // The RenderScript context and blur script are created once per view and reused on every
        // draw.
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // A factor of 2 halves each dimension, so a 1080x1920 target is blurred as 540x960.
        downsampleFactor = 2;

        tintColor = defaultColor;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the view to the highest elevation so it draws above its siblings.
            this.setZ(Float.MAX_VALUE);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawing && blurTarget != null) {
            int width = blurTarget.getMeasuredWidth();
            int height = blurTarget.getMeasuredHeight();

            // Integer division means a target smaller than the factor in either dimension gives 0,
            // and Bitmap.createBitmap throws for a zero size.
            int scaledWidth = width / downsampleFactor;
            int scaledHeight = height / downsampleFactor;

            boolean opSuccess = true;

            inputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

            if (inputBitmap == null) {
                opSuccess = false;
            }

            if (opSuccess) {
                outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

                if (outputBitmap == null) {
                    opSuccess = false;
                }
            }

            if (opSuccess) {
                bitmapCanvas = new Canvas(inputBitmap);

                // Shrinks drawing so that the target's full-size rendering fits the smaller
                // bitmap.
                bitmapCanvas.scale(1f / (float) downsampleFactor, 1f / (float) downsampleFactor);

            }

            if (opSuccess) {
                // Set before the target draws, so that if this view is inside the target, its
                // nested onDraw skips the blur.
                drawing = true;

                blurTarget.draw(bitmapCanvas);

                // New allocations and bitmaps are created on every pass through this branch.
                inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

                inputAllocation.copyFrom(inputBitmap);

                blurScript.setInput(inputAllocation);

                blurScript.forEach(outputAllocation);

                outputAllocation.copyTo(outputBitmap);

                canvas.save();
                // Scales back up by the same factor so the small blurred bitmap covers the
                // target's full area.
                canvas.scale(downsampleFactor, downsampleFactor);

                canvas.drawBitmap(outputBitmap, 0f, 0f, null);

                canvas.restore();
            }

            // The tint is drawn whenever this block runs, even if the bitmaps could not be
            // created.
            canvas.drawColor(tintColor);
        }

    }

    public final void setBlurTarget(View v) {
        this.blurTarget = v;
    }

    /**
     * Passed straight to the script, which accepts only radii greater than 0 and at most 25.
     */
    public final void setBlurRadius(float radius) {
        this.blurScript.setRadius(radius);
    }

    public boolean drawing = false;
}
