/*
 * Couples a ScrollView to the FlexNativeView that owns it, keeping shared flags on the owner.
 * forceMeasure links forceLayout to onMeasure, touchDown and scrollActive link touch dispatch to
 * onScrollChanged, and settling gates the layout refresh in scrollTo and
 * requestChildRectangleOnScreen. Measuring resolves the owner's flex size against the parent spec,
 * a box weight or the available height, then writes it into the owner's frame. Each scroll change
 * publishes the offset through the owner's state provider and restarts a delayed handler message;
 * after a drag, a finger lift posts that message too.
 */
package app.layout;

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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.animation.FlexContainer;
import app.animation.FlexLayoutEngine;
import app.animation.FlexNativeView;
import app.animation.FlexNativeView.FlexUnits;
import com.solvavo.api.ui.BaseBox;
import com.solvavo.api.ui.FormLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.RoundedDrawable;
import com.solvavo.vm.LuaTable;

/**
 * Scroll container around one FlexNativeView child (a FlexScrollContainer's content). It sizes
 * itself from the owner's flex params, passes touches to gesture detectors, and reports scroll
 * position and start, scrolling, touch release and end events.
 */
public final class ViewGroupWrapper extends ScrollView implements MeasurableView {

    /**
     * Created lazily on the first scroll that has scroll events. Message 1 is removed on each
     * scroll change and re-posted after the tap timeout, so only the most recent posting can run.
     */
    private Handler mHandler;
    /**
     * One reused table holding x and y; the same instance is passed to updateState on every scroll
     * change.
     */
    private LuaTable scrollState = null;
    /**
     * Set by the first scroll change that has scroll events; ACTION_UP posts the delayed message
     * only once this is true.
     */
    boolean scrolling = false;
    /**
     * True from a fling until the next ACTION_DOWN; while it is true, every scroll change re-posts
     * the delayed message.
     */
    private boolean flinging = false;
    /**
     * Last pending-layout count that triggered a refresh in scrollTo, so the same count does not
     * trigger twice in a row.
     */
    private int lastScrollOffset;
    /**
     * Supplies flex params, flags, detectors and event sinks; the wrapper reads and writes its
     * fields directly.
     */
    final FlexNativeView owner;

    public ViewGroupWrapper(FlexNativeView owner, Context context) {
        super(context);
        this.owner = owner;
        // Publishes a zero content offset straight away, so the state holds x and y before the
        // first scroll.
        if (owner.stateProvider != null) {
            if (scrollState == null) {
                scrollState = new LuaTable();
            }
            scrollState.setTable("x", 0);
            scrollState.setTable("y", 0);
            owner.stateProvider.updateState(FlexContainer.contentOffsetKey,
                    scrollState);
        }
    }

    @Override
    public final void fling(int velocityY) {
        super.fling(velocityY);
        // Set after the base fling starts, so the scroll changes it causes post the delayed
        // message even if touchDown is still set.
        flinging = true;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int newWidth;
        int newHeight;

        // A forced pass runs the base measure first, which measures the child; the child measure
        // at the end is then skipped.
        if(owner.forceMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        ViewGroup parent = (ViewGroup) getParent();
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // Inside a flex parent, an EXACTLY spec is used as is. Any other mode resolves the flex
        // width or height against the spec size in the owner's default unit.
        if(parent instanceof FlexNativeView) {

            newWidth = wMode != MeasureSpec.EXACTLY ? (int) FlexUnits
                    .resolve(owner.getFlexParams().width, owner.getDefaultUnit(),
                            parentWidth) : parentWidth;

            newHeight = hMode != MeasureSpec.EXACTLY ? (int) FlexUnits
                    .resolve(owner.getFlexParams().height, owner.getDefaultUnit(),
                            parentHeight) : parentHeight;

        }
        else {

            // 9221120237041090560L marks a size that has not been set
            if(owner.getFlexParams().width == 9221120237041090560L) {
                newWidth = (int) FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerWidth"), owner.getDefaultUnit(),
                        parentWidth);
            }
            else {
                newWidth = (int) FlexUnits.resolve(owner.getFlexParams().width, owner.getDefaultUnit(),
                        parentWidth);
            }

            if(owner.getFlexParams().height == 9221120237041090560L) {
                newHeight = (int) FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerHeight"), owner.getDefaultUnit(),
                        parentWidth);
            }
            else if(owner.availableHeight > 0) {
                // A positive availableHeight replaces the spec height as the base that the flex
                // height is resolved against.
                newHeight = (int) FlexUnits.resolve(owner.getFlexParams().height, owner.getDefaultUnit(),
                        owner.availableHeight);
            }
            else {
                newHeight = (int) FlexUnits.resolve(owner.getFlexParams().height, owner.getDefaultUnit(),
                        parentHeight);
            }


            if(parent instanceof BaseBox) {
                // A horizontal box shares its width out by weight.
                if(((BaseBox) parent).getOrientation() == LinearLayout.HORIZONTAL) {
                    float weight = ((LinearLayout.LayoutParams) getLayoutParams()).weight;
                    // The weight divides the spec width. Width 600 with weight 2 gives a base of
                    // 300 for both width and height; a weight of 0 or less keeps the full 600.
                    int weightedSpaceSize = weight > 0 ? (int) (parentWidth / weight) : parentWidth;

                    // Sizes left unset keep the defaults resolved above; only set sizes are
                    // re-resolved against the weighted base.
                    if(owner.getFlexParams().width != 9221120237041090560L)
                        newWidth = (int) FlexUnits.resolve(owner.getFlexParams().width, owner.getDefaultUnit(),
                            weightedSpaceSize);
                    if(owner.getFlexParams().height != 9221120237041090560L) 
                        newHeight = (int) FlexUnits.resolve(owner.getFlexParams().height, owner.getDefaultUnit(),
                            weightedSpaceSize);

                }
                else {

                    // In the other box orientation, both sizes, defaults included, resolve against
                    // the box's already measured width, not the spec.
                    int measuredWidth = parent.getMeasuredWidth();

                    if(owner.getFlexParams().width == 9221120237041090560L) {
                        newWidth = (int) FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerWidth"),
                                owner.getDefaultUnit(), measuredWidth);
                    }
                    else {
                        newWidth = (int) FlexUnits.resolve(owner.getFlexParams().width,
                                owner.getDefaultUnit(), measuredWidth);
                    }

                    if(owner.getFlexParams().height == 9221120237041090560L) {
                        newHeight = (int) FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerHeight"),
                                owner.getDefaultUnit(), measuredWidth);
                    }
                    else {
                        newHeight = (int) FlexUnits.resolve(owner.getFlexParams().height,
                                owner.getDefaultUnit(), measuredWidth);
                    }

                }


                // Fill width (hExpand) or orientation 1 replaces any resolved width with the full
                // spec width.
                if(getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT || ((BaseBox) parent).getOrientation() == 1) {
                    newWidth = parentWidth;
                }

                // fillHeight applies only under an EXACTLY height spec.
                if(owner.fillHeight && hMode == MeasureSpec.EXACTLY) {
                    newHeight = parentHeight;
                }

            }
            else if(owner.availableHeight <= 0 && hMode == MeasureSpec.EXACTLY) {
                // Outside a box, an EXACTLY height overrides the resolved one, unless
                // availableHeight is positive.
                newHeight = parentHeight;
            }
            
            // The frame takes the wrapper's position from its last layout plus the new size,
            // before any refresh below reads it.
            owner.getFlexParams().frame.x = getLeft();
            owner.getFlexParams().frame.y = getTop();
            owner.getFlexParams().frame.height = newHeight;
            owner.getFlexParams().frame.width = newWidth;

            // Layout is updated only while the owner does not defer it to its own layout pass.
            if(!owner.isDeferredLayout()) {
                owner.refresh();
            }
            
        }

        // A size left unset (0) or preferred (-2), with no container default to take, is the base
        // measure's: the content's, up to the space given.
        if(newWidth <= 0 || newHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            newWidth = newWidth <= 0 ? getMeasuredWidth() : newWidth;
            newHeight = newHeight <= 0 ? getMeasuredHeight() : newHeight;
        }
        setMeasuredDimension(newWidth, newHeight);

        // The child gets this wrapper's own incoming specs unchanged, not the newly chosen size.
        if(!owner.forceMeasure && getChildCount() > 0) {
            final View child = getChildAt(0);
            child.measure(widthMeasureSpec,heightMeasureSpec);
        }

        // Cleared on every pass, so a forced measure lasts one pass until forceLayout sets it
        // again.
        owner.forceMeasure = false;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        // The only child must be a FlexNativeView, or this cast throws.
        final FlexNativeView flexHost = (FlexNativeView) getChildAt(0);

        // A reversed column or a reversed row runs the engine's position or arrange pass on the
        // child before the base layout positions it.
        if(owner.isReverseLayout() && owner.getDirection() == FlexNativeView.FLOW_VERTICAL) {
            FlexLayoutEngine e = FlexLayoutEngine.createForMode(owner.getDirection());
            e.positionChildren(flexHost);
        }
        else if(owner.isReverseLayout()) {
            FlexLayoutEngine e = FlexLayoutEngine.createForMode(owner.getDirection());
            e.arrangeChildren(flexHost);
        }

        // Base layout runs after any engine pass, so it positions the child the engine has just
        // arranged.
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public final void forceLayout() {
        // Makes the next onMeasure run the base measure first and skip the separate child measure
        // at its end.
        owner.forceMeasure = true;
        super.forceLayout();
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Without a state provider, no offset, scroll start or scrolling event is reported.
        if(owner.stateProvider != null) {
            // Dropping the pending message makes its delay restart from this scroll change.
            if(mHandler != null && mHandler.hasMessages(1)) {
                mHandler.removeMessages(1);
            }

            if(scrollState == null) {
                scrollState = new LuaTable();
            }

            // Without scroll events only the content offset is updated; the layout refresh
            // callback below still runs.
            // Scroll start fires only when neither flag is set yet.
            if(owner.getScrollEvents() != null && !owner.scrollStarted && !scrolling) {
                owner.scrollStarted = true;
                owner.getScrollEvents().raiseEvent(FlexContainer.onScrollStartKey);
                owner.getScrollEvents().setDragging(owner.scrollStarted);
            }

            // The offset is read from the owner's scroll container, not from the l and t
            // arguments.
            scrollState.setTable("x", CommonUtil.getCachedDouble(owner.getScrollContainer().getScrollX()));
            scrollState.setTable("y", CommonUtil.getCachedDouble(owner.getScrollContainer().getScrollY()));
            owner.stateProvider.updateState(FlexContainer.contentOffsetKey, scrollState);

            if(owner.getScrollEvents() != null) {
            // Both flags mark an active scroll for ACTION_UP: scrolling lets it post the delayed
            // message, and scrollActive makes it raise touch released.
            scrolling = true;
            owner.scrollActive = true;
            owner.getScrollEvents().raiseEvent(FlexContainer.onScrollingKey);

            if(mHandler == null) {
                mHandler = new ScrollSettleHandler(this);
            }
            // The delayed message is posted here only for flings or for a scroll made with no
            // finger down (setContentOffset, an automation scroll). After a drag, ACTION_UP posts it.
            if(flinging || !owner.touchDown) {
                mHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getTapTimeout());
            }
            }
        }

        // Runs on every scroll change once the owner is attached with a callback, whether or not a
        // state provider exists.
        if(owner.attached && owner.callback != null) {
            owner.callback.onLayoutRefresh();
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Flags are set before the base dispatch, so any scroll change this event causes
                // already sees the new touch state.
                this.owner.touchDown = true;
                this.flinging = false;
                this.owner.scrollActive = false;
                if(this.owner.getScrollEvents() != null) {
                    this.owner.getScrollEvents().setTracking(this.owner.touchDown);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Touch released fires only if a scroll occurred since ACTION_DOWN, because DOWN
                // clears scrollActive and only onScrollChanged sets it.
                if(this.owner.scrollActive) {
                    this.owner.scrollActive = false;
                    if(this.owner.getScrollEvents() != null) {
                        this.owner.getScrollEvents().setDragging(this.owner.scrollActive);
                        this.owner.getScrollEvents().raiseEvent(FlexContainer.onScrollTouchReleasedKey);
                    }
                }
                this.owner.touchDown = false;
                if(this.owner.getScrollEvents() != null) {
                    this.owner.getScrollEvents().setTracking(this.owner.touchDown);
                }
                // After a drag, the delayed message is posted here when the finger lifts; nothing
                // is posted until a scroll with events has set scrolling.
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
        
        // The base decision is taken first; feeding the listener and detectors does not change the
        // returned value.
        boolean ret = super.onInterceptTouchEvent(ev);

        int gestureCount = owner.gestureDetectors.size();
        int scaleCount = owner.scaleDetectors.size();

        // At this stage, the drag listener and detectors see events only when the owner is a
        // scroll container.
        if(owner.isScrollContainer() && owner.dragListener != null) {
            owner.dragListener.onTouchEvent(ev);
        }

        if(owner.isScrollContainer()) {
            // Detectors are grouped two levels deep, and every detector in every inner group gets
            // the event in index order.
            if(gestureCount > 0 || scaleCount > 0) {
                for(int i = 0; i < gestureCount; ++i) {
                    SparseArray<GestureDetector> detectors = owner.gestureDetectors.valueAt(i);
                    for(int j = 0; j < detectors.size(); ++j) {
                        detectors.valueAt(j).onTouchEvent(ev);
                    }
                }

                for(int i = 0; i < scaleCount; ++i) {
                    SparseArray<ScaleGestureDetector> detectors = owner.scaleDetectors.valueAt(i);
                    for(int j = 0; j < detectors.size(); ++j) {
                        detectors.valueAt(j).onTouchEvent(ev);
                    }
                }
            }
        }



        return ret;

    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        
        // Base scroll handling runs first, and its result is returned unchanged after the
        // detectors are fed.
        boolean res = super.onTouchEvent(ev);

        int gestureCount = owner.gestureDetectors.size();
        int scaleCount = owner.scaleDetectors.size();

        // Unlike onInterceptTouchEvent, these run whether or not the owner is a scroll container.
        for(int i = 0; i < gestureCount; ++i) {
            SparseArray<GestureDetector> detectors = owner.gestureDetectors.valueAt(i);
            for(int j = 0; j < detectors.size(); ++j) {
                detectors.valueAt(j).onTouchEvent(ev);
            }
        }

        for(int i = 0; i < scaleCount; ++i) {
            SparseArray<ScaleGestureDetector> detectors = owner.scaleDetectors.valueAt(i);
            for(int j = 0; j < detectors.size(); ++j) {
                detectors.valueAt(j).onTouchEvent(ev);
            }
        }
        return res;

    }

    /**
     * The same default width that onMeasure resolves when the flex width is unset.
     */
    public final long getDefaultWidth() {
        return FlexUnits.getDefaultSize("FlexContainerWidth");
    }

    /**
     * The same default height that onMeasure resolves when the flex height is unset.
     */
    public final long getDefaultHeight() {
        return FlexUnits.getDefaultSize("FlexContainerHeight");
    }
    
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // No clipping when the parent is the form's layout.
        if(owner.getClipChildren() && !(getParent() instanceof FormLayout)) {
            Drawable bg;
            // A state list background is unwrapped to its current drawable, so a rounded shape in
            // any state still shapes the clip.
            if((bg = getBackground()) != null
            && bg instanceof StateListDrawable)  {
                bg = bg.getCurrent();
            }
            
            if(bg != null && bg instanceof RoundedDrawable) {
                // The path is offset by the scroll position, like the rectangle clips, which run
                // from 0 to the scroll offset plus the frame size.
                Path path = ((RoundedDrawable) bg).buildPath(getScrollX(), getScrollY());
                try {
                    canvas.clipPath(path);
                }
                catch(Exception e) {
                    // If clipPath throws, a rectangle is used instead: scrolled 200 down with a
                    // 300-high frame, it ends at y = 500.
                    FlexNativeView.ChildFrame f = owner.getFlexParams().frame;
                    Rect r = new Rect(0,0, getScrollX() + f.width, getScrollY() + f.height);
                    canvas.clipRect(r);
                }
                
            }
            else {
                FlexNativeView.ChildFrame f = owner.getFlexParams().frame;
                Rect r = new Rect(0,0, getScrollX() + f.width, getScrollY() + f.height);
                canvas.clipRect(r);
            }
            
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public final void scrollTo(int x, int y) {
        // Runs only while the owner's layout is not settling. The listener is registered when the
        // count differs from the last one and exceeds a third of the target's height (900 needs
        // more than 300). The listener's last delayed refresh clears settling afterwards.
        if(owner.attached && owner.callback != null && !owner.settling) {
            // The count is re-read and stored on the owner on each scroll call made while not
            // settling, even when no refresh follows.
            owner.pendingCount = owner.countPendingLayouts();
            if(owner.pendingCount > owner.targetView.getHeight() / 3 && lastScrollOffset != owner.pendingCount) {
                owner.callback.onLayoutRefresh();
                owner.targetView.getViewTreeObserver().addOnGlobalLayoutListener(owner.layoutListener);
                lastScrollOffset = owner.pendingCount;
                owner.settling = true;
            }
        }
        // The base scroll always runs, after the optional refresh.
        super.scrollTo(x, y);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // The base call scrolls as needed first, and its result is returned as is.
        boolean res = super.requestChildRectangleOnScreen(child, rectangle, immediate);
        // Registers the listener without setting settling or lastScrollOffset.
        if(owner.attached && owner.callback != null && !owner.settling) {
            owner.callback.onLayoutRefresh();
            owner.targetView.getViewTreeObserver().addOnGlobalLayoutListener(
                    owner.layoutListener);
        }
        return res;
    }

    // Applies the same clipping to the content and to this view
    public void applyClipping(boolean clip) {
        // Parent clipping goes through the owner's helper, then the wrapper clips both children
        // and padding with the same flag.
        FlexNativeView.applyParentClip(owner, getParent(), clip);
        setClipChildren(clip);
        setClipToPadding(clip);
    }

}
