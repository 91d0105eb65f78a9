package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import layout.ZOrderLayout;
import com.solvavo.android.KonyMain;

/**
 * Places a blurred snapshot view next to a target view or inside a container, keeping the z-order
 * layout in step with it.
 */
public final class BlurOverlay {

    private BlurView blurView = null;
    private View targetView = null;
    private ViewGroup parentView = null;
    private int zOrder = Integer.MAX_VALUE;

    /**
     * Clears the flag so the next onDraw takes a new snapshot; without this the blur shows only
     * once.
     */
    final void resetBlurState() {
        blurView.drawing = false;
    }

    final void layoutBlur(int l, int t, int r, int b) {
        blurView.layout(l, t, r, b);
    }

    final void attachToView(View targetView, float blurLevel, int zIndex) {
        zOrder = zIndex;
        ViewGroup parentView = (ViewGroup) targetView.getParent();
        if (blurView != null) {
            parentView.removeView(blurView);
        }
        blurView = new BlurView(KonyMain.getActContext());
        this.targetView = targetView;
        this.parentView = parentView;
        // The blur level is divided by 4; a level of 80 gives radius 20.
        blurView.setBlurRadius(blurLevel / 4);
        blurView.setSourceView(this.targetView);
        ZOrderLayout.LayoutParams params = new ZOrderLayout.LayoutParams(0, 0);
        params.zOrder = zOrder;
        blurView.setLayoutParams(params);
        // Inserted right after the target, so it draws above the target inside a plain ViewGroup.
        this.parentView.addView(blurView, parentView.indexOfChild(targetView) + 1);
        // forcing container layout to re-calculate z-order index
        if(this.parentView instanceof  ZOrderLayout) {
            ((ZOrderLayout) this.parentView).zOrderedChildren.clear();
        }
        this.targetView.forceLayout();
    }

    final void detachFromView() {
        if (blurView != null) {
            parentView.removeView(blurView);
            blurView = null;
            // forcing container layout to re-calculate z-order index
            if(parentView instanceof  ZOrderLayout) {
                ((ZOrderLayout) parentView).zOrderedChildren.clear();
            }
        }
    }

    /**
     * Every add here increments LuaForm.blurViewCount and every removal decrements it, so the
     * count follows the number of attached container blurs.
     */
    public final void attachToContainer(ZOrderLayout container, float blurLevel) {
        if(blurView != null) {
            // Removes the old view from the earlier parentView field, not from container; that
            // field is set only by attachToView.
            parentView.removeView(blurView);
            LuaForm.blurViewCount--;
        }
        blurView = new BlurView(KonyMain.getActContext());
        blurView.setBlurRadius(blurLevel / 4);
        blurView.setSourceView(container);
        ZOrderLayout.LayoutParams params = new ZOrderLayout.LayoutParams(0, 0);
        params.zOrder = zOrder;
        blurView.setLayoutParams(params);
        container.addView(blurView);
        // forcing container layout to re-calculate z-order index
        container.zOrderedChildren.clear();
        LuaForm.blurViewCount++;
    }

    public final void detachFromContainer(ZOrderLayout container) {
        if (blurView != null) {
            container.removeView(blurView);
            blurView = null;
            // forcing container layout to re-calculate z-order index
            container.zOrderedChildren.clear();
            LuaForm.blurViewCount--;
        }
    }

    public final BlurView getBlurView() {
        return blurView;
    }

    public final class BlurView extends View {

        private RenderScript renderScript;
        private ScriptIntrinsicBlur blurScript;
        private Allocation inputAllocation;
        private Allocation outputAllocation;
        private View sourceView;
        private Bitmap sourceBitmap;
        private Canvas bitmapCanvas;
        private int downscaleFactor;
        /**
         * The overlay is a mostly transparent grey, drawn over the blur as a tint.
         */
        private int overlayColor = Color.parseColor("#227F7F7F");
        private int backgroundColor;
        public boolean drawing = false;

        public BlurView(Context context) {
            super(context);
            renderScript = RenderScript.create(context);
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            downscaleFactor = 2;
            backgroundColor = overlayColor;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            // The drawing flag keeps this to one snapshot per reset, and stops later passes from
            // drawing the source into the blur again.
            if (!drawing && sourceView != null) {
                boolean canvasSuccess = false;
                int width = sourceView.getMeasuredWidth();
                int height = sourceView.getMeasuredHeight();

                // The snapshot is half-size to make blurring cheaper; a 1080x1920 source gives a
                // 540x960 bitmap. A size below 2 px gives 0, which createBitmap rejects.
                sourceBitmap = Bitmap.createBitmap(width / downscaleFactor, height / downscaleFactor, Bitmap.Config.ARGB_8888);
                if (sourceBitmap == null) {
                    canvasSuccess = false;
                } else {
                    bitmapCanvas = new Canvas(sourceBitmap);
                    bitmapCanvas.scale(1f / downscaleFactor, 1f / downscaleFactor);
                    canvasSuccess = true;
                }
                if (canvasSuccess) {
                    drawing = true;
                    sourceView.draw(bitmapCanvas);
                    Bitmap bluredBitmap = blurBitmap(sourceBitmap);
                    canvas.save();
                    // Scales back up by the same factor so the blur covers the source's full size.
                    canvas.scale(downscaleFactor, downscaleFactor);
                    canvas.drawBitmap(bluredBitmap, 0, 0, null);
                    canvas.restore();
                }
                canvas.drawColor(backgroundColor);
            }
        }


        @Override
        protected void dispatchDraw(final Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        public void setSourceView(View sourceView) {
            this.sourceView = sourceView;
        }

        public void setBlurRadius(float radius) {
            blurScript.setRadius(radius);
        }


        /**
         * New allocations and a new output bitmap are made on every call.
         */
        public Bitmap blurBitmap(Bitmap bmp) {
            Bitmap outputBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            if (outputBitmap == null) {
                return null;
            }
            inputAllocation = Allocation.createFromBitmap(renderScript, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            inputAllocation.copyFrom(bmp);

            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);

            outputAllocation.copyTo(outputBitmap);

            return outputBitmap;
        }
    }
}
