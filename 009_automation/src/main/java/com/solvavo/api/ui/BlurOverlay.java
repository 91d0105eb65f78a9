/*
 * Blurs a snapshot of a view and lays the result over it. The inner view captures a downsampled
 * copy of its blur target and blurs it with RenderScript's intrinsic blur. It draws that copy
 * scaled back up with a tint. The outer class inserts this view either directly after a target in
 * the target's parent, or as the last child of a KonyEventTypes container, removing any earlier
 * blur view first. The snapshot is taken once, in onDraw; invalidateBlur clears the captured flag
 * so the next draw takes a fresh one. Container attach and detach also keep
 * LuaForm.activeBlurCount in step.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

import automation.KonyEventTypes;

public final class BlurOverlay {
	private BlurView blurView = null;
	private ViewGroup container = null;
	private View target = null;
	/**
	 * Goes into the blur view's layout params as zIndex. It stays at Integer.MAX_VALUE until
	 * attachBlurToView sets it, and attachBlurToContainer reuses whatever value it holds.
	 */
	private int layerPriority = Integer.MAX_VALUE;
	
	
	public BlurOverlay() {
		super();
	}

	public final BlurView getBlurView () {
		return this.blurView;
	}


	public final class BlurView extends View {
	
		private View blurTarget;
		private Allocation inputAllocation, outputAllocation;
		private Canvas bitmapCanvas;
		private Bitmap bitmap;
		private Bitmap blurredBitmap;
		private ScriptIntrinsicBlur blurScript;
		private RenderScript renderScript;
		/**
		 * True once a snapshot has been blurred; while true, onDraw redraws the stored
		 * blurredBitmap instead of capturing again.
		 */
		public boolean captured = false;
		private int downsampleFactor, overlayColor;
		private int defaultColor = android.graphics.Color.parseColor("#227F7F7F");
		
		public BlurView(Context context) {
			super(context);
			// Each view owns its own RenderScript context and blur script; Element.U8_4 matches
			// the four 8-bit channels of the ARGB_8888 bitmaps used below.
			this.renderScript = RenderScript.create(context);
			blurScript  = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			// With factor 2 a 1080x1920 target gives a 540x960 snapshot, which is cheaper to blur
			// and is stretched back to full size when drawn.
			downsampleFactor = 2;
			overlayColor = defaultColor;
		}
		
		@Override
		protected final void onLayout (boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right,  bottom);
		}
		
		@Override
		protected final void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
			if(!captured && blurTarget != null) { 
				int width =  blurTarget.getMeasuredWidth();
                int height = blurTarget.getMeasuredHeight();

                // Integer division of the target's measured size, so odd sizes lose a pixel: 1081
                // / 2 = 540.
                bitmap = Bitmap.createBitmap(width / downsampleFactor, height / downsampleFactor,
                        Bitmap.Config.ARGB_8888);
                boolean success = false;
                if (bitmap == null) {
                	success =  false;
                } else {
                    bitmapCanvas = new Canvas(bitmap);
                    // Scaling the bitmap canvas down lets the target draw with its full-size
                    // coordinates into the smaller bitmap.
                    bitmapCanvas.scale(1f /  downsampleFactor, 1f / downsampleFactor);
                    success = true;
                }
                
                if(success) {
    				captured = true;
    				blurTarget.draw(bitmapCanvas);
    				blurredBitmap = blur(bitmap);
    			}
                }
			if(blurTarget != null) {
				if(blurredBitmap != null) {
    				canvas.save();
    				// Scaling up by the same factor stretches the small blurred bitmap over the
    				// target's full area.
    				canvas.scale(downsampleFactor, downsampleFactor);
    				canvas.drawBitmap(blurredBitmap, 0, 0, null);
    				canvas.restore();
				}
    			// The last blurred image and the tint are drawn on every draw.
    			canvas.drawColor(this.overlayColor);
			}
		}
		
		@Override
		protected final void dispatchDraw(final Canvas canvas) {
			super.dispatchDraw(canvas);
		}
		public void setBlurTarget(View target) {
			this.blurTarget = target;
		}
		public void setBlurRadius(float radius) {
			// ScriptIntrinsicBlur accepts radii greater than 0 and up to 25; callers pass a
			// quarter of the requested radius.
			this.blurScript.setRadius(radius);	
		}
		/**
		 * Copies the bitmap into an input allocation, runs the blur into an output allocation of
		 * the same type, then copies that into a new bitmap of the same size. The allocation
		 * fields are replaced on each call.
		 */
		public Bitmap blur(Bitmap bitmap) {
			Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        if (outBitmap == null) {
	            return null;
	        }
	        inputAllocation = Allocation.createFromBitmap(this.renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
	                Allocation.USAGE_SCRIPT);
	        outputAllocation = Allocation.createTyped(this.renderScript, inputAllocation.getType());
	        inputAllocation.copyFrom(bitmap);
	        blurScript.setInput(inputAllocation);
	        blurScript.forEach(outputAllocation);
	        outputAllocation.copyTo(outBitmap);
	     
	        return outBitmap;
		}
	
	}
	
	
	/**
	 * Needs a blur view to be attached; the next onDraw captures and blurs the target again.
	 */
	final void invalidateBlur() {
		this.blurView.captured = false;
	}
	
	final void layoutBlur(int left, int top, int right, int bottom) {
		this.blurView.layout(left, top, right, bottom);
	}

	/**
	 * The target must already have a ViewGroup parent. An earlier blur view is removed from this
	 * target's parent before a new one is made. The radius is divided by 4, so 40 becomes a blur
	 * radius of 10.
	 */
	final void attachBlurToView(View target, float radius, int priority) {
		this.layerPriority = priority;
		
		ViewGroup parent = (ViewGroup)target.getParent();
		
		if(this.blurView != null) {
			parent.removeView(this.blurView);
			
		}
		
		this.blurView = new BlurView(KonyMain.getActContext());
		
		this.target = target;
		this.container = parent;
		this.blurView.setBlurRadius(radius/4);
		this.blurView.setBlurTarget(this.target);
		
		// Zero-sized HandlerEvent params carry the layer priority as zIndex for the container.
		KonyEventTypes.HandlerEvent lparams = new KonyEventTypes.HandlerEvent(0, 0);
		lparams.zIndex = this.layerPriority;
		this.blurView.setLayoutParams(lparams);
		// place the blur directly above the target
		this.container.addView(blurView, parent.indexOfChild(target)+1);
		if(this.container instanceof KonyEventTypes) {
			((KonyEventTypes)this.container).childCache.clear();
		}
		// Marks the target as needing a new layout pass.
		this.target.forceLayout();
		
	}
	
	/**
	 * Does nothing when no blur view is attached; otherwise removes it from the container recorded
	 * at attach time.
	 */
	final void detachBlur() {
		if(this.blurView != null) {
			this.container.removeView(this.blurView);
			this.blurView = null;
			if(container instanceof KonyEventTypes) {
				((KonyEventTypes)container).childCache.clear();
			}
		}
	}
	
	
	/**
	 * Blurs the whole container and appends the blur view as its last child. Replacing an existing
	 * blur view decrements the active count before the new one increments it, so the count rises
	 * by one per attached overlay.
	 */
	public final void attachBlurToContainer(KonyEventTypes container, float radius) {
		if(blurView != null) {
			container.removeView(blurView);
			LuaForm.activeBlurCount--;
		}
		blurView = new BlurView(KonyMain.getActContext());
        blurView.setBlurRadius(radius/4);
        blurView.setBlurTarget(container);
        KonyEventTypes.HandlerEvent lparams = new KonyEventTypes.HandlerEvent(0, 0);
        lparams.zIndex = this.layerPriority;
		blurView.setLayoutParams(lparams);
		container.addView(blurView);
		container.childCache.clear();
		LuaForm.activeBlurCount++;
	}
	
	/**
	 * Only acts when a blur view exists, so repeated calls decrement LuaForm.activeBlurCount once.
	 */
	public final void detachBlurFromContainer(KonyEventTypes container) {
		if(blurView != null) {
			container.removeView(blurView);
			blurView = null;
			container.childCache.clear();
			LuaForm.activeBlurCount--;
		}
	}
	
	
}
