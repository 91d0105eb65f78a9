/*
 * Scrollable view that hosts one child for a flex container object, and reads and writes that
 * container's sizes, params and flags throughout. onMeasure sizes the view from the container's
 * width and height specs and the parent type. onLayout then hands the child to the layout strategy
 * picked by the container's direction and scroll mode. Scroll changes publish an x/y offset table
 * to the container's state updater and fire scroll callbacks, and a ScrollHandler message delayed
 * by the tap timeout marks the scroll end. Touch events are fed to the container's gesture and
 * scale detectors, and drawing is clipped to the background shape or the bounds.
 */
package app.automation;

import com.solvavo.api.util.CommonUtil;

import com.solvavo.api.util.RoundedDrawable;

import com.solvavo.api.ui.LuaForm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class FlexWrapperView extends com.solvavo.api.ui.ag implements Checkable
{
    /**
     * Shared with ScrollHandler, which reads its listener and clears wasMeasured.
     */
    final Cleanable container;
    /**
     * Created on the first scroll change that has a listener; message 1 on it marks scroll end.
     */
    private Handler mHandler;
    /**
     * Reused table holding keys x and y, republished on each offset update.
     */
    private LuaTable scrollState;
    /**
     * Set once scrolling callbacks fire and cleared only by ScrollHandler, so onScrollStart is not
     * repeated within one scroll.
     */
    boolean scrollNotified;
    /**
     * True from a fling until the next ACTION_DOWN; while set, each scroll change reschedules the
     * end message.
     */
    private boolean flingDetected;
    
    public FlexWrapperView(final Cleanable container, final Context context) {
        super(context);
        this.scrollState = null;
        this.scrollNotified = false;
        this.flingDetected = false;
        this.container = container;
        // With a state updater present, the content offset is published as 0,0 before any scroll
        // happens.
        if(this.container.stateUpdater != null) {
            if (this.scrollState == null) 
            {
                this.scrollState = new LuaTable();
            }
            this.scrollState.setTable((Object)"x", (Object)0);
            this.scrollState.setTable((Object)"y", (Object)0);
            this.container.stateUpdater.updateState((Object)FlexContainer.contentOffset, (Object)this.scrollState);
        }
    }
    
    public final void fling(final int velocityX, final int velocityY) {
        super.fling(velocityX, velocityY);
        // Recorded so that onScrollChanged schedules the scroll-end message even without a touch
        // release.
        this.flingDetected = true;
    }
    
    @Override
    protected final void onMeasure(final int widthSpec, final int heightSpec) {
        // The super measurement runs only on the first pass or after forceLayout; otherwise only
        // the child is measured further down.
        if (this.container.needsMeasure) {
            super.onMeasure(widthSpec, heightSpec);
        }
        final ViewGroup parent = (ViewGroup)this.getParent();
        final int specWidth = MeasureSpec.getSize(widthSpec);
        final int specHeight = MeasureSpec.getSize(heightSpec);
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        int finalWidth;
        int finalHeight;
        // 9221120237041090560L (the bit pattern of Double.NaN) marks an unset size
        if (parent instanceof Cleanable) {
            // 1073741824 is MeasureSpec.EXACTLY: an exact spec from a Cleanable parent wins,
            // otherwise the flex spec is resolved against the spec size.
            finalWidth = ((widthMode == 1073741824) ? specWidth : ((int)FlexValueUtil.resolve(this.container.flexParams.widthSpec, this.container.containerSize, specWidth)));
            finalHeight = ((heightMode == 1073741824) ? specHeight : ((int)FlexValueUtil.resolve(this.container.flexParams.heightSpec, this.container.containerSize, specHeight)));
        }
        else {
            // An unset width falls back to the FlexContainerWidth config value.
            if (this.container.flexParams.widthSpec == 9221120237041090560L) {
                finalWidth = (int)FlexValueUtil.resolve(this.getFlexContainerWidth(), this.container.containerSize, specWidth);
            }
            else {
                finalWidth = (int)FlexValueUtil.resolve(this.container.flexParams.widthSpec, this.container.containerSize, specWidth);
            }
            if (this.container.flexParams.heightSpec == 9221120237041090560L) {
                finalHeight = (int)FlexValueUtil.resolve(this.getFlexContainerHeight(), this.container.containerSize, specWidth);
            }
            else if (this.container.explicitSize != -1) {
                finalHeight = (int)FlexValueUtil.resolve(this.container.flexParams.heightSpec, this.container.containerSize, this.container.explicitSize);
            }
            else {
                finalHeight = (int)FlexValueUtil.resolve(this.container.flexParams.heightSpec, this.container.containerSize, specWidth);
            }
            if (parent instanceof com.solvavo.api.ui.ba) {
                if (((com.solvavo.api.ui.ba)parent).fD()) {
                    // Here the parent splits its width by weight: spec width 900 with weight 3
                    // gives a slot of 300 to resolve against.
                    final int slotSize = (int)(specWidth / this.container.containerParams.weight);
                    if (this.container.flexParams.widthSpec != 9221120237041090560L) {
                        finalWidth = (int)FlexValueUtil.resolve(this.container.flexParams.widthSpec, this.container.containerSize, slotSize);
                    }
                    if (this.container.flexParams.heightSpec != 9221120237041090560L) {
                        finalHeight = (int)FlexValueUtil.resolve(this.container.flexParams.heightSpec, this.container.containerSize, slotSize);
                    }
                }
                else {
                    // Otherwise the sizes resolve against the parent's already measured width.
                    final int slotSize = parent.getMeasuredWidth();
                    if (this.container.flexParams.widthSpec == 9221120237041090560L) {
                        finalWidth = (int)FlexValueUtil.resolve(this.getFlexContainerWidth(), this.container.containerSize, slotSize);
                    }
                    else {
                        finalWidth = (int)FlexValueUtil.resolve(this.container.flexParams.widthSpec, this.container.containerSize, slotSize);
                    }
                    if (this.container.flexParams.heightSpec == 9221120237041090560L) {
                        finalHeight = (int)FlexValueUtil.resolve(this.getFlexContainerHeight(), this.container.containerSize, slotSize);
                    }
                    else {
                        finalHeight = (int)FlexValueUtil.resolve(this.container.flexParams.heightSpec, this.container.containerSize, slotSize);
                    }
                }
                // fillWidth or orientation 1 forces the full spec width, while fillHeight applies
                // only with an exact height spec.
                if (this.container.fillWidth || ((com.solvavo.api.ui.ba)parent).getOrientation() == 1) {
                    finalWidth = specWidth;
                }
                if (this.container.fillHeight && heightMode == 1073741824) {
                    finalHeight = specHeight;
                }
            }
            else if (this.container.explicitSize == -1 && heightMode == 1073741824) {
                finalHeight = specHeight;
            }
            // The pivot is set as fractions of the view size, and only on API level 11 or later,
            // where the pivot setters exist.
            if (KonyMain.mSDKVersion >= 11) {
                ViewUtils.setPivotFraction((View)this, this.container.flexParams.pivotX, this.container.flexParams.pivotY);
            }
            // Bounds receive the current position and the new size so that the layout step reads
            // the same values; the Cleanable-parent branch does not update them.
            this.container.flexParams.bounds.x = this.getLeft();
            this.container.flexParams.bounds.y = this.getTop();
            this.container.flexParams.bounds.height = finalHeight;
            this.container.flexParams.bounds.width = finalWidth;
            // The container lays out its children here unless it relies on a scroll offset.
            if (!this.container.usesScrollOffset()) {
                this.container.layoutChild(null);
            }
        }
        this.setMeasuredDimension(finalWidth, finalHeight);
        // When super.onMeasure was skipped, the first child is still measured with the original
        // specs.
        if (!this.container.needsMeasure && this.getChildCount() > 0) {
            final View child = this.getChildAt(0);
            child.measure(widthSpec, heightSpec);
        }
        // Cleared after each pass, so the next measure skips super until forceLayout sets the flag
        // again.
        this.container.needsMeasure = false;
    }
    
    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final Cleanable child = (Cleanable)this.getChildAt(0);
        // Scroll mode 1 lays the children out and mode 3 only measures them; other modes leave
        // positioning to super.
        if(this.container.scrollMode == 1) {
        	FlexLayoutStrategy strategy = FlexLayoutStrategy.forMode(container.direction);
            strategy.applyChildrenLayout(child);
        } else if(this.container.scrollMode == 3) {
        	FlexLayoutStrategy strategy = FlexLayoutStrategy.forMode(container.direction);
            strategy.applyChildrenMeasure(child);
        }
        super.onLayout(changed, l, t, r, b);
    }
    
    public final void forceLayout() {
        // Set before calling super so that the next onMeasure runs the full super measurement.
        this.container.needsMeasure = true;
        super.forceLayout();
    }
    
    public final long getFlexContainerWidth() {
        // Config fallback used when the width spec holds the unset marker.
        return ConfigReader.read("FlexContainerWidth");
    }
    
    public final long getFlexContainerHeight() {
        return ConfigReader.read("FlexContainerHeight");
    }
    
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(this.container.stateUpdater != null) {
        	// A pending end message is dropped on every scroll change, so scroll end fires only
        	// after changes stop for the tap timeout.
        	if (this.mHandler != null && this.mHandler.hasMessages(1)) 
        	{
        		this.mHandler.removeMessages(1);
        	}

        	if (this.scrollState == null) 
        	{
        		this.scrollState = new LuaTable();
        	}

        	// Without a container listener only the content offset state is updated here; the
        	// scroll-policy relayout and overlay handling below still run.
        	// onScrollStart fires once per scroll. wasMeasured and scrollNotified stay set until
        	// the scroll-end message clears them.
        	if(this.container.containerListener != null && !this.container.wasMeasured && !this.scrollNotified) 
        	{
        		this.container.wasMeasured = true;
        		this.container.containerListener.invokeCallback(FlexContainer.onScrollStart);
        		this.container.containerListener.setDragging(this.container.wasMeasured);
        	}
        	// The offset is read from the container's scroll container rather than from the l and
        	// t arguments, and is boxed through cached doubles.
        	this.scrollState.setTable((Object)"x", (Object)CommonUtil.getCachedDouble(this.container.scrollContainer.getScrollX()));
        	this.scrollState.setTable((Object)"y", (Object)CommonUtil.getCachedDouble(this.container.scrollContainer.getScrollY()));
        	this.container.stateUpdater.updateState((Object)FlexContainer.contentOffset, (Object)this.scrollState);
        	if (this.container.containerListener != null) {
        	// keyboardAdjusted marks that a scroll happened during this touch, so ACTION_UP fires
        	// onScrollTouchEnd.
        	this.scrollNotified = true;
        	this.container.keyboardAdjusted=true;
        	this.container.containerListener.invokeCallback(FlexContainer.onScrolling);
        	if (this.mHandler == null) 
        	{
        		this.mHandler = (Handler)new ScrollHandler(this);
        	}
        	// During a drag the end message is scheduled on touch release instead; here it is sent
        	// only after a fling or when rV is set.
        	if (this.flingDetected || this.rV) 
        	{
        		this.mHandler.sendEmptyMessageDelayed(1, (long)ViewConfiguration.getTapTimeout());
        	}
        	}
        }
        // The scroll policy relayouts on every scroll change, with or without a state updater.
        if (this.container.policyEnabled && this.container.scrollPolicy != null) 
        {
        	this.container.scrollPolicy.relayout();
        }
        // When XV is positive, walks up from the scroll container's parent until it reaches a dt,
        // then hides and redraws the overlay of the first Cleanable ancestor that has one.
        if (LuaForm.mC().XV > 0) 
        {
        	View p = (View)this.container.createScrollContainer().getParent();
        	while (p != null && !(p instanceof com.solvavo.api.ui.dt)) 
        	{
        		if (p instanceof Cleanable && ((Cleanable) p).overlayView != null) 
        		{
        			((Cleanable) p).overlayView.drawEnabled = false;
        			((Cleanable) p).overlayView.invalidate();
        			break;
        		}
        		p = (View)p.getParent();
        	}
        }
    }
    
    public final boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            // 0 is ACTION_DOWN: a new touch resets the fling and scroll-during-touch flags and
            // reports tracking.
            case 0: {
                this.container.wasLaidOut = true;
                this.flingDetected = false;
                this.container.keyboardAdjusted=false;
                if(this.container.containerListener == null)break;
                this.container.containerListener.setTracking(this.container.wasLaidOut);
                break;
            }
            // 1 and 3 are ACTION_UP and ACTION_CANCEL.
            case 1:
            case 3: {
    			// onScrollTouchEnd fires only if the view scrolled during this touch; the flag is
    			// cleared first, so it fires once.
    			if(this.container.keyboardAdjusted){
    				this.container.keyboardAdjusted=false;
        			if(this.container.containerListener != null) {
        				this.container.containerListener.setDragging(this.container.keyboardAdjusted);
    					this.container.containerListener.invokeCallback(FlexContainer.onScrollTouchEnd);
        			}
    			}
                this.container.wasLaidOut = false;
                if(this.container.containerListener != null) {
                    this.container.containerListener.setTracking(this.container.wasLaidOut);
                }
                // After release, scroll end is scheduled only if scrolling was reported.
                if (this.mHandler == null || !this.scrollNotified) break;
                this.mHandler.sendEmptyMessageDelayed(1, (long)ViewConfiguration.getTapTimeout());
                break;
            }
        }
        // The event always continues to super, whatever the action.
        return super.dispatchTouchEvent(event);
    }
    
    public final boolean onInterceptTouchEvent(final MotionEvent event) {
        // Super's decision is taken first and returned unchanged, so the detectors only observe
        // the event.
        final boolean shouldIntercept = super.onInterceptTouchEvent(event);
        final int numTouchDetectors = this.container.touchDetectors.size();
        final int numScaleDetectors = this.container.scaleDetectors.size();
        // The touch handler and detectors see intercepted events only when the container is
        // scrollable.
        if (this.container.scrollable && this.container.touchHandler != null) {
            this.container.touchHandler.onTouch(event);
        }
        if (this.container.scrollable && (numTouchDetectors > 0 || numScaleDetectors > 0)) {
            for (int idx = 0; idx < numTouchDetectors; ++idx) {
                // Each entry is itself a SparseArray of detectors, so every detector in every
                // group gets the event.
                final SparseArray<GestureDetector> gestureDetectors = (SparseArray<GestureDetector>)this.container.touchDetectors.valueAt(idx);
                for (int jdx = 0; jdx < gestureDetectors.size(); ++jdx) {
                    gestureDetectors.valueAt(jdx).onTouchEvent(event);
                }
            }
            for (int idx = 0; idx < numScaleDetectors; ++idx) {
                final SparseArray<ScaleGestureDetector> scaleDetectors = (SparseArray<ScaleGestureDetector>)this.container.scaleDetectors.valueAt(idx);
                for (int kdx = 0; kdx < scaleDetectors.size(); ++kdx) {
                    ((ScaleGestureDetector)scaleDetectors.valueAt(kdx)).onTouchEvent(event);
                }
            }
        }
        return shouldIntercept;
    }
    
    public final boolean onTouchEvent(final MotionEvent event) {
        // Unlike interception, the detectors here receive events whether or not the container is
        // scrollable.
        final boolean handled = super.onTouchEvent(event);
        final int numTouchDetectors = this.container.touchDetectors.size();
        final int numScaleDetectors = this.container.scaleDetectors.size();
        for (int idx = 0; idx < numTouchDetectors; ++idx) {
            final SparseArray<GestureDetector> gestureDetectors = (SparseArray<GestureDetector>)this.container.touchDetectors.valueAt(idx);
            for (int jdx = 0; jdx < gestureDetectors.size(); ++jdx) {
                gestureDetectors.valueAt(jdx).onTouchEvent(event);
            }
        }
        for (int idx = 0; idx < numScaleDetectors; ++idx) {
            final SparseArray<ScaleGestureDetector> scaleDetectors = (SparseArray<ScaleGestureDetector>)this.container.scaleDetectors.valueAt(idx);
            for (int kdx = 0; kdx < scaleDetectors.size(); ++kdx) {
                ((ScaleGestureDetector)scaleDetectors.valueAt(kdx)).onTouchEvent(event);
            }
        }
        return handled;
    }

    protected final void dispatchDraw(final Canvas canvas) {
        // Clipping applies only when it is enabled and the parent is not a dt.
        if (this.container.isClipEnabled() && !(this.getParent() instanceof com.solvavo.api.ui.dt)) {
            final Drawable background = this.getBackground();
            Drawable cur = null;
            if (background != null) {
                // For a state list, the drawable of the current state decides the clip shape.
                if (background instanceof StateListDrawable) {
                    cur = background.getCurrent();
                }
                else {
                    cur = background;
                }
            }
            if (cur != null && cur instanceof RoundedDrawable) {
                // The rounded path is built at the current scroll offset so that it follows the
                // visible area.
                final Path clipPath = ((RoundedDrawable)cur).buildPath(this.getScrollX(), this.getScrollY());
                try {
                    canvas.clipPath(clipPath);
                }
                catch (Exception e) {
                    final FlexBounds bounds = this.container.getFlexParams().bounds;
                    // The rect spans from the origin to the scroll offset plus the bounds size:
                    // scrollY 200 and height 500 give a bottom of 700.
                    canvas.clipRect(new Rect(0, 0, this.getScrollX() + bounds.width, this.getScrollY() + bounds.height));
                }
            }
            else {
                final FlexBounds bounds = this.container.getFlexParams().bounds;
                canvas.clipRect(new Rect(0, 0, this.getScrollX() + bounds.width, this.getScrollY() + bounds.height));
            }
        }
        super.dispatchDraw(canvas);
    }
    
    public final void scrollTo(final int x, final int y) {
        // Checked only while keyboardVisible is false, so the branch runs once until a settle or
        // remove task clears the flag.
        if (this.container.policyEnabled && this.container.scrollPolicy != null && !this.container.keyboardVisible) {
            this.container.insetTop = Cleanable.measureScrollOffset(this.container);
            // The inset must exceed a third of the content root height and differ from the last
            // one handled: a root height of 1800 needs more than 600.
            if (this.container.insetTop > this.container.contentRoot.getHeight() / 3 && this.container.insetBottom != this.container.insetTop) {
                this.container.scrollPolicy.relayout();
                this.container.contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(this.container.globalLayoutListener);
                this.container.insetBottom = this.container.insetTop;
                this.container.keyboardVisible = true;
            }
        }
        super.scrollTo(x, y);
    }
    
    public final boolean requestChildRectangleOnScreen(final View childView, final Rect rectangle, final boolean immediate) {
        // Super's result is returned; the policy relayout and listener registration are side
        // effects.
        final boolean res = super.requestChildRectangleOnScreen(childView, rectangle, immediate);
        if (this.container.policyEnabled && this.container.scrollPolicy != null && !this.container.keyboardVisible) {
            this.container.scrollPolicy.relayout();
            this.container.contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(this.container.globalLayoutListener);
        }
        return res;
    }

    /** Applies the clipping flag to the parent and to this view. */
    void applyClipping(final boolean clip) {
        // Parent clipping is applied through the container before this view's own flags are set.
        Cleanable.applyParentClipping(this.container, this.getParent(), clip);
        this.setClipChildren(clip);
        this.setClipToPadding(clip);
    }
}
