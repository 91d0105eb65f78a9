package app.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ag;
import com.solvavo.api.ui.ba;
import com.solvavo.api.ui.dt;
import com.solvavo.api.ui.qn;
import com.solvavo.vm.LuaTable;

/**
 * Scroll container around one FlexItemHost child. It sizes itself from the owner's flex params,
 * passes touches to gesture detectors, and reports scroll position and start, scrolling and end
 * events.
 */
final class ViewGroupWrapper extends ag implements MeasurableView {

    private Handler mHandler;
    private LuaTable scrollState = null;
    boolean scrolling = false;
    private boolean flinging = false;
    final FlexItemHost owner;

    public ViewGroupWrapper(FlexItemHost owner, Context context) {
        super(context);
        this.owner = owner;
        // The initial 0,0 scroll position is published only when a state holder exists.
        if (owner.stateHolder != null) {
            if (scrollState == null) {
                scrollState = new LuaTable();
            }
            scrollState.setTable("x", 0);
            scrollState.setTable("y", 0);
            owner.stateHolder.updateState(WidgetForm.STATE_SCROLL_POS,
                    scrollState);
        }
    }

    @Override
    public final void fling(int velocityX, int velocityY) {
        super.fling(velocityX, velocityY);
        // Marks a fling, so onScrollChanged posts the delayed message.
        flinging = true;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int newWidth;
        int newHeight;

        // The base measure runs only on a forced pass, and setMeasuredDimension below replaces its
        // size. forceMeasure is cleared at the end, so this runs once per forceLayout.
        if(owner.forceMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        ViewGroup parent = (ViewGroup) getParent();
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        if(parent instanceof FlexItemHost) {

            // Inside another flex host, an EXACTLY spec is used as given. Any other mode resolves
            // the flex length against the spec size.
            newWidth = wMode != MeasureSpec.EXACTLY ? (int) FlexUtils
                    .resolveLength(owner.flexParams.widthSpec, owner.layoutTime,
                            parentWidth) : parentWidth;

            newHeight = hMode != MeasureSpec.EXACTLY ? (int) FlexUtils
                    .resolveLength(owner.flexParams.heightSpec, owner.layoutTime,
                            parentHeight) : parentHeight;

        }
        else {

            // 9221120237041090560L marks a size that has not been set
            if(owner.flexParams.widthSpec == 9221120237041090560L) {
                // An unset width falls back to the default container width.
                newWidth = (int) FlexUtils.resolveLength(ValueResolver.resolve("FlexContainerWidth"), owner.layoutTime,
                        parentWidth);
            }
            else {
                newWidth = (int) FlexUtils.resolveLength(owner.flexParams.widthSpec, owner.layoutTime,
                        parentWidth);
            }

            if(owner.flexParams.heightSpec == 9221120237041090560L) {
                newHeight = (int) FlexUtils.resolveLength(ValueResolver.resolve("FlexContainerHeight"), owner.layoutTime,
                        parentWidth);
            }
            else if(owner.heightLimit != -1) {
                newHeight = (int) FlexUtils.resolveLength(owner.flexParams.heightSpec, owner.layoutTime,
                        owner.heightLimit);
            }
            else {
                newHeight = (int) FlexUtils.resolveLength(owner.flexParams.heightSpec, owner.layoutTime,
                        parentHeight);
            }


            if(parent instanceof ba) {
                if(((ba) parent).fG()) {
                    // Both sizes resolve against the parent width divided by the weight: width 900
                    // and weight 3 give 300.
                    int weightedSpaceSize = (int) (parentWidth / owner.weightHolder.weight);

                    if(owner.flexParams.widthSpec != 9221120237041090560L)
                        newWidth = (int) FlexUtils.resolveLength(owner.flexParams.widthSpec, owner.layoutTime,
                            weightedSpaceSize);
                    if(owner.flexParams.heightSpec != 9221120237041090560L) 
                        newHeight = (int) FlexUtils.resolveLength(owner.flexParams.heightSpec, owner.layoutTime,
                            weightedSpaceSize);

                }
                else {

                    // Both sizes resolve against the parent's measured width rather than the spec
                    // size.
                    int measuredWidth = parent.getMeasuredWidth();

                    if(owner.flexParams.widthSpec == 9221120237041090560L) {
                        newWidth = (int) FlexUtils.resolveLength(ValueResolver.resolve("FlexContainerWidth"),
                                owner.layoutTime, measuredWidth);
                    }
                    else {
                        newWidth = (int) FlexUtils.resolveLength(owner.flexParams.widthSpec,
                                owner.layoutTime, measuredWidth);
                    }

                    if(owner.flexParams.heightSpec == 9221120237041090560L) {
                        newHeight = (int) FlexUtils.resolveLength(ValueResolver.resolve("FlexContainerHeight"),
                                owner.layoutTime, measuredWidth);
                    }
                    else {
                        newHeight = (int) FlexUtils.resolveLength(owner.flexParams.heightSpec,
                                owner.layoutTime, measuredWidth);
                    }

                }


                // Fill width or orientation 1 replaces any resolved width with the full spec
                // width.
                if(owner.fillWidth || ((ba) parent).getOrientation() == 1) {
                    newWidth = parentWidth;
                }

                // heightExact applies only under an EXACTLY height spec.
                if(owner.heightExact && hMode == MeasureSpec.EXACTLY) {
                    newHeight = parentHeight;
                }

            }
            else if(owner.heightLimit == -1 && hMode == MeasureSpec.EXACTLY) {
                // With no height limit, an EXACTLY spec replaces the resolved height.
                newHeight = parentHeight;
            }
            
            if(KonyMain.mSDKVersion >= 11) {
                // setPivot reads the measured size, which is still the previous one because
                // setMeasuredDimension runs below.
                ViewTransformUtil.setPivot(this, owner.flexParams.pivotX, owner.flexParams.pivotY);
            }
            
            // The frame takes left and top from the last layout, together with the newly computed
            // size.
            owner.flexParams.frame.x = getLeft();
            owner.flexParams.frame.y = getTop();
            owner.flexParams.frame.height = newHeight;
            owner.flexParams.frame.width = newWidth;

            // Layout is updated only until the owner reports it is flex ready.
            if(!owner.isFlexReady()) {
                owner.updateLayout(null);
            }
            
        }

        setMeasuredDimension(newWidth, newHeight);

        // The single child gets the incoming specs unchanged. It is skipped on a forced pass,
        // where the base onMeasure ran instead.
        if(!owner.forceMeasure && getChildCount() > 0) {
            final View child = getChildAt(0);
            child.measure(widthMeasureSpec,heightMeasureSpec);
        }

        owner.forceMeasure = false;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        // The only child must be a FlexItemHost, or this cast throws.
        final FlexItemHost flexHost = (FlexItemHost) getChildAt(0);

        // Directions 1 and 3 run the engine's post or pre pass on the child before the base layout
        // positions it.
        if(owner.flexDirection == 1) {
            FlexLayoutEngine e = FlexLayoutEngine.forDirection(owner.direction);
            e.postLayoutChildren(flexHost);
        }
        else if(owner.flexDirection == 3) {
            FlexLayoutEngine e = FlexLayoutEngine.forDirection(owner.direction);
            e.preLayoutChildren(flexHost);
        }

        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public final void forceLayout() {
        // Makes the next onMeasure call the base measure.
        owner.forceMeasure = true;
        super.forceLayout();
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(owner.stateHolder != null) {
            // Each change cancels the pending message 1, so it is re-armed only after the latest
            // change.
            if(mHandler != null && mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }

            if(scrollState == null) {
                scrollState = new LuaTable();
            }

            // Returning here also skips the scroll listener and the ancestor redraw below.
            if(owner.scrollEvents == null)
                return;

            // Scroll start fires only when neither flag is set yet.
            if(!owner.scrollStarted && !scrolling) {
                owner.scrollStarted = true;
                owner.scrollEvents.fireEvent(WidgetForm.EVENT_SCROLL_START);
                owner.scrollEvents.notifyScrolling(owner.scrollStarted);
            }

            scrollState.setTable("x", NumberConverter.toLuaNumber(owner.scrollView.getScrollX()));
            scrollState.setTable("y", NumberConverter.toLuaNumber(owner.scrollView.getScrollY()));
            owner.stateHolder.updateState(WidgetForm.STATE_SCROLL_POS, scrollState);

            scrolling = true;
            owner.scrollActive = true;
            owner.scrollEvents.fireEvent(WidgetForm.EVENT_SCROLLING);

            if(mHandler == null) {
                mHandler = new ScrollSettleHandler(this);
            }
            // The delayed message is posted here only for flings or when the flag is set. After a
            // drag, ACTION_UP posts it.
            if(flinging || rV) {
                mHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getTapTimeout());
            }
        }

        if(owner.hasScrollListener && owner.scrollUpdater != null) {
            owner.scrollUpdater.onScroll();
        }

        // Walks up to the nearest FlexItemHost ancestor with a bitmap filter and redraws it. The
        // walk stops at a dt ancestor or at a parent that is not a View.
        if(qn.XV > 0) {
            View parentView = (View) owner.getContainer().getParent();
            while(parentView != null) {
                if(parentView instanceof FlexItemHost && ((FlexItemHost) parentView).bitmapFilter != null) {
                    ((FlexItemHost) parentView).bitmapFilter.dirty = false;
                    ((FlexItemHost) parentView).bitmapFilter.invalidate();
                    break;
                }
                else {
                    if(!(parentView.getParent() instanceof View)
                            || parentView instanceof dt) break;
                    parentView = (View) parentView.getParent();
                }
            }
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Pointer actions of extra fingers go to default and change no flags.
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.owner.touchDown = true;
                this.flinging = false;
                this.owner.scrollActive = false;
                if(this.owner.scrollEvents != null) {
                    this.owner.scrollEvents.notifyTouching(this.owner.touchDown);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Scroll end fires on lift only if a scroll happened since the last down.
                if(this.owner.scrollActive) {
                    this.owner.scrollActive = false;
                    if(this.owner.scrollEvents != null) {
                        this.owner.scrollEvents.notifyScrolling(this.owner.scrollActive);
                        this.owner.scrollEvents.fireEvent(WidgetForm.EVENT_SCROLL_END);
                    }
                }
                this.owner.touchDown = false;
                if(this.owner.scrollEvents != null) {
                    this.owner.scrollEvents.notifyTouching(this.owner.touchDown);
                }
                // After a drag, the delayed message is posted when the finger lifts.
                if(this.mHandler != null && this.scrolling) {
                    this.mHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getTapTimeout());
                }
                break;

            default:
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        
        // The base decision is returned unchanged, and the detectors only observe the event.
        boolean ret = super.onInterceptTouchEvent(ev);

        // Detectors are fed here and in onTouchEvent, so one event may reach them twice.
        int gestureCount = owner.gestureDetectors.size();
        int scaleCount = owner.scaleDetectors.size();

        if(owner.gesturesEnabled && owner.gestureHelper != null) {
            owner.gestureHelper.handleTouch(ev);
        }

        if(owner.gesturesEnabled) {
            if(gestureCount > 0 || scaleCount > 0) {
                for(int i = 0; i < gestureCount; ++i) {
                    SparseArray<GestureDetector> detectors = owner.gestureDetectors.valueAt(i);
                    for(int j = 0; j < detectors.size(); ++j) {
                        GestureDetector d = (GestureDetector) detectors.valueAt(j);
                        d.onTouchEvent(ev);
                    }
                }

                for(int i = 0; i < scaleCount; ++i) {
                    SparseArray<ScaleGestureDetector> detectors = owner.scaleDetectors.valueAt(i);
                    for(int j = 0; j < detectors.size(); ++j) {
                        ScaleGestureDetector d = detectors.valueAt(j);
                        d.onTouchEvent(ev);
                    }
                }
            }
        }



        return ret;

    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        
        boolean res = super.onTouchEvent(ev);

        int gestureCount = owner.gestureDetectors.size();
        int scaleCount = owner.scaleDetectors.size();

        // Unlike onInterceptTouchEvent, these run whether or not gestures are enabled.
        for(int i = 0; i < gestureCount; ++i) {
            SparseArray<GestureDetector> detectors = owner.gestureDetectors.valueAt(i);
            for(int j = 0; j < detectors.size(); ++j) {
                GestureDetector d = detectors.valueAt(j);
                d.onTouchEvent(ev);
            }
        }

        for(int i = 0; i < scaleCount; ++i) {
            SparseArray<ScaleGestureDetector> detectors = owner.scaleDetectors.valueAt(i);
            for(int j = 0; j < detectors.size(); ++j) {
                ScaleGestureDetector d = detectors.valueAt(j);
                d.onTouchEvent(ev);
            }
        }
        return res;

    }

    public final long getFlexWidth() {
        return ValueResolver.resolve("FlexContainerWidth");
    }

    public final long getFlexHeight() {
        return ValueResolver.resolve("FlexContainerHeight");
    }
    
    private Drawable savedBackground;
    boolean backgroundApplied = false;
    
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // No clipping when the parent is a dt.
        if(owner.isClipped() && !(getParent() instanceof dt)) {
            Drawable bg;
            // For a state list, the drawable for the current state is used.
            if((bg = getBackground()) != null
            && bg instanceof StateListDrawable)  {
                bg = bg.getCurrent();
            }
            
            if(bg != null && bg instanceof RoundedBackgroundDrawable) {
                Path path = ((RoundedBackgroundDrawable) bg).buildPath(getScrollX(), getScrollY());
                try {
                    canvas.clipPath(path);
                }
                catch(Exception e) {
                    ViewFrame f = owner.getRootParams().frame;
                    Rect r = new Rect(0,0, getScrollX() + f.width, getScrollY() + f.height);
                    canvas.clipRect(r);
                }
                
            }
            else {
                ViewFrame f = owner.getRootParams().frame;
                // The rectangle reaches from the content origin to the bottom of the visible area:
                // scroll y 500 and height 800 give bottom 1300.
                Rect r = new Rect(0,0, getScrollX() + f.width, getScrollY() + f.height);
                canvas.clipRect(r);
            }
            
        }
        // Runs until one swap succeeds. With a filter, a bitmap background is swapped for a
        // filtered copy and the original is kept. Without a filter, a saved original is put back.
        if(!backgroundApplied) {
            if(((FlexItemHost) getChildAt(0)).bitmapFilter != null) {
                savedBackground = getBackground();
                if(savedBackground instanceof BitmapDrawable) {
                    BitmapDrawable b = (BitmapDrawable) getBackground();
                    BitmapFilterUtil f = ((FlexItemHost) getChildAt(0)).bitmapFilter;
                    Bitmap bitmap = b.getBitmap();
                    bitmap = f.applyFilter(bitmap);
                    setBackgroundDrawable(new BitmapDrawable(bitmap));
                    backgroundApplied = true;
                }
            }
            else if(savedBackground != null) {
                setBackgroundDrawable(savedBackground);
                savedBackground = null;
                backgroundApplied = true;
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public final void scrollTo(int x, int y) {
        // Runs only while no tracking is pending. The listener is registered when the offset
        // differs from the last one and exceeds a third of the root height (root 900 needs more
        // than 300). ScrollEndTask clears scrollPending afterwards.
        if(owner.hasScrollListener && owner.scrollUpdater != null && !owner.scrollPending) {
            owner.scrollOffset = owner.calculateScrollOffset();
            if(owner.scrollOffset > owner.rootView.getHeight() / 3 && owner.lastScrollOffset != owner.scrollOffset) {
                owner.scrollUpdater.onScroll();
                owner.rootView.getViewTreeObserver().addOnGlobalLayoutListener(owner.globalLayoutListener);
                owner.lastScrollOffset = owner.scrollOffset;
                owner.scrollPending = true;
            }
        }
        super.scrollTo(x, y);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        boolean res = super.requestChildRectangleOnScreen(child, rectangle, immediate);
        // Registers the listener without setting scrollPending or lastScrollOffset.
        if(owner.hasScrollListener && owner.scrollUpdater != null && !owner.scrollPending) {
            owner.scrollUpdater.onScroll();
            owner.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    owner.globalLayoutListener);
        }
        return res;
    }

    // Applies the same clipping to the parent chain and to this view
    void applyClipping(boolean clip) {
        owner.setParentClipping(getParent(), clip);
        setClipChildren(clip);
        setClipToPadding(clip);
    }

}
