/*
 * Places a view over another view, or over a whole AddableContainer, that shows a blurred and
 * tinted snapshot of it. BlurView draws its target into a bitmap shrunk by downscale, blurs it
 * with the RenderScript blur intrinsic, then scales it back up and paints a translucent tint on
 * top. The snapshot is taken once and reused on later draws until invalidateBlur resets
 * needsCapture. BlurOverlay holds the current BlurView and swaps it in and out of the parent;
 * attachToGroup and detachFromGroup also keep LuaForm.blurViewCount in step.
 */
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

import app.ar.AddableContainer;
import com.solvavo.android.KonyMain;

public final class BlurOverlay {

    private BlurView    blurView    = null;

    private View        targetView  = null;

    private ViewGroup   parentGroup = null;

    /**
     * zIndex for the overlay's layout params; attachToGroup uses whatever value the last
     * attachToView left, or Integer.MAX_VALUE if none.
     */
    private int    zOrder = Integer.MAX_VALUE;

    public final class BlurView extends View {

        private Bitmap              scaledBitmap;
        private Bitmap              blurredBitmap;
        private float               blurRadius;
        private RenderScript        renderScript;
        private ScriptIntrinsicBlur blurScript;
        private Allocation          inputAllocation;
        private Allocation          outputAllocation;

        private Canvas              scaledCanvas;
        /**
         * Shrink factor for the snapshot: blurring fewer pixels costs less, and onDraw scales the
         * result back up by the same factor.
         */
        private int                 downscale    = 2;
        private int                 tintColor;
        private int                 defaultScale = 2;
        private View                targetView;
        /**
         * Translucent gray; the alpha byte 0x22 is about 13% opacity.
         */
        private int                 overlayColor = Color.parseColor("#227F7F7F");

        /**
         * Set once a snapshot is drawn, so later draws skip the capture and reuse the blurred
         * snapshot and tint until invalidateBlur clears it.
         */
        public boolean needsCapture = false;

        public BlurView(Context context){

            super(context);

            final Context context1 = context;

            renderScript    = RenderScript.create(context1);
            blurScript      = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            downscale       = defaultScale;
            tintColor       = overlayColor;
        }

        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // A capture happens only on the first draw after construction or invalidateBlur. With
            // a null target, capture is skipped, and with no earlier snapshot nothing is drawn.
            if(!needsCapture && targetView != null){
                 int w = this.targetView.getMeasuredWidth();
                 int h = this.targetView.getMeasuredHeight();

                boolean createBitmap = true;

                // Example with downscale 2: a 1080x1921 target gives a 540x960 bitmap, because
                // integer division drops the odd pixel. The target must measure at least downscale
                // pixels each way, since createBitmap rejects a zero width or height.
                scaledBitmap = Bitmap.createBitmap(
                        w / this.downscale,
                        h / this.downscale,
                        Bitmap.Config.ARGB_8888
                );

                if (scaledBitmap == null)
                    createBitmap = false;
                else{
                    scaledCanvas = new Canvas(scaledBitmap);
                    // Shrinking the canvas lets the target draw in full-size coordinates into the
                    // small bitmap; at 1/2, a point at (1000, 1800) lands at (500, 900).
                    scaledCanvas.scale(1/(float)downscale, 1/(float)downscale);
                }

                if (createBitmap) {

                    needsCapture = true;
                    blurredBitmap = null;

                    this.targetView.draw(scaledCanvas);
                    blurredBitmap = blurBitmap(scaledBitmap);
                }
            }

            if (blurredBitmap != null) {
                canvas.save();
                // Scaling up by downscale makes a 540x960 blurred bitmap cover 1080x1920 from the
                // overlay's own top-left corner; save and restore undo the scale for anything
                // drawn afterwards.
                canvas.scale(downscale, downscale);
                canvas.drawBitmap(blurredBitmap, 0f, 0f, null);
                canvas.restore();

                canvas.drawColor(tintColor);
            }
        }

        @Override
        protected final void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        public final void setTargetView(View target){
            targetView = target;
        }

        public final void setBlurRadius(float radius){
            blurRadius = radius;
            blurScript.setRadius(radius);
        }

        /**
         * Returns a new bitmap of the input's size and leaves the input unchanged; fresh input and
         * output allocations replace the fields on every call.
         */
        public final Bitmap blurBitmap(Bitmap bitmap){

            final Bitmap    out             = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (out == null)
                return null;

            inputAllocation     = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,1);
            outputAllocation    = Allocation.createTyped(renderScript, inputAllocation.getType());

            inputAllocation.copyFrom(bitmap);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(out);

            return out;
        }
    }

    /**
     * Does not request a redraw; the new snapshot is taken on the overlay's next draw. An overlay
     * must be attached, because blurView is dereferenced.
     */
    final void invalidateBlur(){
        blurView.needsCapture = false;
    }

    final void layoutBlur(int left, int top, int right, int bottom){
        blurView.layout(left, top, right, bottom);
    }

    /**
     * The target must already have a ViewGroup parent. blurRadius is quartered, so it must lie in
     * (0, 100] to fit the (0, 25] range the blur intrinsic accepts; 40 gives a radius of 10.
     */
    final void attachToView(View target, float blurRadius, int zOrder){

        this.zOrder = zOrder;
        ViewGroup parent = (ViewGroup) target.getParent();

        if (blurView != null)
            parent.removeView(blurView);

        blurView = new BlurView(KonyMain.getActContext());

        targetView  = target;
        parentGroup = parent;

        blurView.setBlurRadius(blurRadius/4f);
        blurView.setTargetView(targetView);
        AddableContainer.ConstraintParams layoutParams = new AddableContainer.ConstraintParams(0, 0);
        layoutParams.zIndex=this.zOrder;
        blurView.setLayoutParams(layoutParams);

        int index = parent.indexOfChild(target);
        // Inserting right after the target puts the overlay above it in child order; a target at
        // index 3 puts the overlay at 4.
        parentGroup.addView(blurView, index + 1);
        if(parentGroup instanceof AddableContainer)
        {
            ((AddableContainer)parentGroup).sortedChildren.clear();
        }

        targetView.forceLayout();
    }

    /**
     * Uses the parent recorded by attachToView; unlike detachFromGroup, it leaves
     * LuaForm.blurViewCount unchanged.
     */
    final void detach(){
        if (blurView != null){
            parentGroup.removeView(blurView);
            blurView = null;
            if(parentGroup instanceof AddableContainer)
            {
                ((AddableContainer)parentGroup).sortedChildren.clear();
            }
        }
    }

    /**
     * The overlay blurs the whole container. The count in LuaForm goes up here and down on
     * replacement or detachFromGroup, so each attach must be balanced by one detach.
     */
    public final void attachToGroup(AddableContainer parent, float blurRadius){

        if (blurView != null){
            parent.removeView(blurView);
            LuaForm.blurViewCount--;
        }

        blurView = new BlurView(KonyMain.getActContext());
        blurView.setBlurRadius(blurRadius/4f);
        blurView.setTargetView(parent);
        AddableContainer.ConstraintParams layoutParams = new AddableContainer.ConstraintParams(0, 0);
        layoutParams.zIndex=this.zOrder;
        blurView.setLayoutParams(layoutParams);

        parent.addView(blurView);
        // sortedChildren is emptied after each add or remove here, so it holds no entries from the
        // earlier child set.
        parent.sortedChildren.clear();
        LuaForm.blurViewCount++;
    }

    public final void detachFromGroup(AddableContainer parent){
        if (blurView != null){
            parent.removeView(blurView);
            blurView = null;
            parent.sortedChildren.clear();
            LuaForm.blurViewCount--;
        }
    }

    public final BlurView getBlurView(){
        return blurView;
    }
}
