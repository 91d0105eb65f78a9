/*
 * Lays child views out by flex rules and can scroll them. Each child carries FlexLayoutParams
 * whose sizes are packed longs that FlexUnits turns into pixels. onMeasure sizes the container,
 * measureFlexContent asks FlexLayoutEngine for every child's frame, and onLayout places the
 * children at those frames, shifted by padding and bottom gravity. A scrollable container is moved
 * by getScrollContainer into a ScrollView, HorizontalScrollView or ViewGroupWrapper, and setters
 * called before that only store their values for it to apply. Scroll requests are recorded in the
 * scrollRequest fields so they can be replayed later. Drawing follows a layer map built from
 * zIndex, touches feed the gesture detectors and the pull and push check, and a blur overlay can
 * sit above every child.
 */
package app.animation;

import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.layout.PreDrawListener;
import app.layout.ViewGroupWrapper;
import app.automation.DelayedIndexUpdate;
import app.automation.DelayedItemUpdate;
import app.automation.ImmediateIndexUpdate;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlurView;
import com.solvavo.api.ui.DividerLine;
import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.LayoutUtils;
import com.solvavo.api.ui.StyledButton;
import com.solvavo.api.ui.BaseBox;
import com.solvavo.api.ui.TextAreaView;
import com.solvavo.api.ui.WidgetBridge;
import com.solvavo.api.ui.WidgetState;

import layout.ViewTransforms;

public class FlexNativeView
extends ViewGroup
implements LayoutContainer {
    private Skin enabledStyle = null;
    private Skin focusedStyle = null;
    private Drawable enabledDrawable;
    private Drawable focusedDrawable;
    protected FlexLayoutParams flexParams;
    /**
     * Maps a layer (the int zIndex, with everything at 1 or below folded into 1) to a
     * SparseIntArray of child indexes in add order. onMeasure refills it when it is empty, and
     * getChildDrawingOrder reads it.
     */
    public SparseArray childOrderMap = new SparseArray();
    /**
     * The outer key is the gesture type and the inner key a running number from
     * addGestureDetector. onInterceptTouchEvent feeds every detector at both levels.
     */
    public SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray();
    public SparseArray<SparseArray<ScaleGestureDetector>> scaleDetectors = new SparseArray();
    private Rect paddingRect = null;
    /**
     * Starts as FREE_FORM (1). setLayoutType and setFlexLayoutMode change it, and it picks the
     * FlexLayoutEngine rule, the content sums in measureContent and whether the padding is cleared
     * by the engine.
     */
    protected int direction = 1;
    protected boolean fillWidth;
    public boolean fillHeight;
    private boolean stylesApplied = false;
    /**
     * Set by setScrollContainer. While true, background, visibility, margins, weight, clipping,
     * accessibility and measuring take the wrapper path instead of acting on this view.
     */
    boolean scrollable = false;
    private boolean scrollEnabled = true;
    public boolean childrenChanged;
    /**
     * The unit for a flex value that carries none. FlexUnits.resolve uses dp when this is
     * UNIT_DEFAULT as well.
     */
    long defaultUnit = FlexUnits.UNIT_DEFAULT;
    private boolean clipEnabled = true;
    private ScrollPositionListener positionListener;
    private String accessibilityLabel;
    private boolean accessibilityHidden = false;
    private RippleSkin rippleSkin;
    private Handler mHandler;
    private int originalLayerType;
    /**
     * Starts true, and forceLayout sets it again for non-scrollable containers. While true,
     * onMeasure resolves the sizes again instead of reusing the frame stored in flexParams.
     */
    boolean needsMeasure = true;
    boolean policyEnabled = false;
    public BlurView overlayView = null;
    /**
     * A value of 1 makes the next dispatchDraw clear the overlay's drawing flag and reset this to
     * 0.
     */
    public int overlayState;
    /**
     * 0 and 2 are forward and 1 and 3 inverse (see setReverseLayout). onLayout runs the engine
     * again for 1 and 3, and onMeasure skips the layout callback for them.
     */
    int scrollMode = 0;
    /**
     * The ScrollView, HorizontalScrollView or ViewGroupWrapper that holds this view. It is null
     * until getScrollContainer builds it, and release clears it.
     */
    ViewGroup scrollContainer = null;
    /**
     * 1 (SCROLL_HORIZONTAL) is horizontal, 2 vertical, 3 both, and 4 while scrolling is disabled.
     * measureContent and every scroll-to method branch on it.
     */
    private int orientation = 2;
    /**
     * Holds the orientation that was in effect when setScrollEnabled(false) swapped in 4.
     */
    private int savedOrientation = 2;
    private boolean horizontalScrollBar = true;
    private boolean verticalScrollBar = true;
    private boolean scrollBarVisible = false;
    /** 0 none, 1 to the start, 2 to the end, 3 to a view, 4 to an offset: made again by PreDrawListener. */
    public int scrollRequest;
    public int scrollRequestIndex;
    public View scrollRequestView;
    private boolean fadingEdgeEnabled = true;
    private int fadingEdgeLength = Skin.dpToPx(12);
    private boolean fadingEdgeLengthSet = false;
    public boolean inPreDraw = false;
    /**
     * Used as the wrapper's params when this view has none of its own. It also stores the weight
     * and margins of a scrollable container.
     */
    LinearLayout.LayoutParams containerParams;
    private StateListDrawable stateBackground;
    /**
     * Left, top, right and bottom from setMargins, kept by reference for setMinHeight.
     */
    private int[] margins;
    /**
     * The visibility asked for before the wrapper existed. getScrollContainer applies it to the
     * wrapper.
     */
    private int pendingVisibility = 0;
    boolean layoutPending = true;
    private ColorStateList tintList;
    private InputMethodManager inputMethodManager = null;
    boolean keyboardVisible;
    boolean scrolledForKeyboard;
    public boolean scrollRequestAnimated;
    ScrollEventListener scrollEventListener;
    public long scrollRequestX;
    public long scrollRequestY;
    public WidgetState stateProvider;
    public DragEventListener dragListener;
    /**
     * -1 means no height was given. Any other value is the reference for a top-level container's
     * flex height, the fallback in parentHeight and the floor that fillHeight keeps.
     */
    public int availableHeight = -1;
    boolean pendingRelayout = false;
    private boolean fixedSize = false;
    private boolean fullSize = false;
    private boolean relayoutRequested = false;
    private boolean weightedHeight = false;
    private boolean weightedWidth = false;
    public LayoutRefreshCallback callback;
    public View targetView = null;
    boolean keyboardListenerAdded = false;
    int previousKeyboardHeight = 0;
    int keyboardOffset = 0;
    /**
     * setCacheEnabled registers it on the activity content view, and setCacheEnabled or release
     * removes it again.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new FlexNativeViewLayoutListener(this);

    public final void setClipBounds(boolean on) {
        this.clipEnabled = on;
        this.setClipRecursive(this.clipEnabled);
    }

    public final boolean isClipEnabled() {
        return this.clipEnabled;
    }

    public final void setScrollPositionListener(ScrollPositionListener listener) {
        this.positionListener = listener;
    }

    public FlexNativeView(Context context) {
        super(context);
        // Hooks a PreDrawListener to this view's tree observer. The scroll request fields and
        // inPreDraw are the state it shares with this class.
        this.registerPreDrawListener();
        // Without this flag ViewGroup never calls getChildDrawingOrder, so the zIndex layering
        // would have no effect.
        this.setChildrenDrawingOrderEnabled(true);
        this.containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Captured before any change, so applyLayerType can restore it.
        this.originalLayerType = this.getLayerType();
        // The content view is looked up once. release removes the layout caching listener from
        // it.
        this.targetView = KonyMain.getActContext().getWindow().getDecorView().findViewById(android.R.id.content);
        this.inputMethodManager = (InputMethodManager)KonyMain.getActContext().getSystemService("input_method");
        this.overlayState = 0;
    }

    /**
     * Layer type 1 is software and 2 is hardware. Any other value restores the type captured in
     * the constructor. An unchanged type is not set again.
     */
    public final void applyLayerType(int src) {
        int target = this.originalLayerType;
        if (src == LAYER_TYPE_SOFTWARE) {
            target = LAYER_TYPE_SOFTWARE;
        } else if (src == LAYER_TYPE_HARDWARE) {
            target = LAYER_TYPE_HARDWARE;
        }
        if (target != this.getLayerType()) {
            this.setLayerType(target, null);
        }
    }

    /**
     * Direction 3 maps to modes 0 and 1, and direction 2 to modes 2 and 3, with the odd value for
     * inverse. Other directions leave scrollMode unchanged.
     */
    public final void setReverseLayout(boolean inverse) {
        if (this.direction == FLOW_VERTICAL) {
            this.scrollMode = 0;
            if (inverse) {
                this.scrollMode = 1;
            }
        } else if (this.direction == FLOW_HORIZONTAL) {
            this.scrollMode = 2;
            if (inverse) {
                this.scrollMode = 3;
            }
        }
    }

    /**
     * Inverse modes start at the far end: mode 1 at the bottom with orientation 2, and mode 3 at
     * the right with orientation 1. Otherwise the vertical or horizontal offset goes back to 0.
     */
    public final void applyReverseScroll() {
        // Both branches scroll the wrapper directly, so a scrollable container needs
        // scrollContainer built before this is called.
        if (this.scrollable) {
            int offsetX = this.getScrollX();
            int offsetY = this.getScrollY();
            if (this.orientation == 2) {
                int y;
                if (this.scrollMode == 1) {
                    // Only the inverse vertical mode resets x. A forward mode keeps the current x
                    // and moves y to 0.
                    offsetX = 0;
                    // The measured height is past the farthest offset. On a ScrollView wrapper,
                    // scrollTo clamps it to the last position, which shows the bottom.
                    y = this.getMeasuredHeight();
                } else {
                    y = 0;
                }
                this.scrollContainer.scrollTo(offsetX, y);
                return;
            }
            if (this.orientation == SCROLL_HORIZONTAL) {
                int x;
                if (this.scrollMode == 3) {
                    // The same overshoot is used horizontally: the measured width lands at the
                    // right edge after clamping.
                    x = this.getMeasuredWidth();
                    offsetY = 0;
                } else {
                    x = 0;
                }
                this.scrollContainer.scrollTo(x, offsetY);
            }
        }
    }

    private void registerPreDrawListener() {
        this.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    /**
     * In the scrollable case, clipping is only ever switched off on this view. Enabling it again
     * is left to the ViewGroupWrapper that holds it.
     */
    final void setClipRecursive(boolean on) {
        if (this.scrollable) {
            if (!on) {
                this.setClipChildren(on);
                this.setClipToPadding(on);
            }
            // The wrapper is told both on and off, so its own clipping follows this view's flag.
            ViewParent parent = this.getParent();
            if (parent instanceof ViewGroupWrapper) {
                ((ViewGroupWrapper)parent).applyClipping(on);
            }
        } else {
            // The parent is updated before this view so the sibling check sees the state before
            // this change.
            this.setParentClip(this.getParent(), on);
            this.setClipChildren(on);
            this.setClipToPadding(on);
        }
    }

    /**
     * Turning clipping off always reaches the parent. Turning it back on restores the clipping of
     * a parent that clips (a FlexNativeView with clipping on, or a plain parent now unclipped)
     * only if no sibling still has clipping off, so one flag never cuts off a sibling that draws
     * outside its bounds.
     */
    private void setParentClip(ViewParent parent, boolean on) {
        boolean siblingsClipped = false;
        boolean checkSiblings = false;
        if (parent instanceof ViewGroup) {
            // The parent is changed before this view's own clipping, so the sibling loop below
            // still sees the old clipping of the other children.
            ViewGroup parentGroup = (ViewGroup)parent;
            if (!on) {
                parentGroup.setClipChildren(on);
                return;
            }
            if (parentGroup instanceof FlexNativeView) {
                checkSiblings = ((FlexNativeView)parentGroup).clipEnabled;
            } else if (KonyMain.mSDKVersion > Build.VERSION_CODES.JELLY_BEAN_MR1 && !parentGroup.getClipChildren()) {
                checkSiblings = true;
            }
            if (checkSiblings) {
                // Only re-enable clipping when no sibling still draws outside its bounds.
                for (int i = 0; i < parentGroup.getChildCount(); ++i) {
                    View sibling = parentGroup.getChildAt(i);
                    if (sibling instanceof FlexNativeView) {
                        // This view is one of the children. setClipBounds has already updated its
                        // clipEnabled, so it never blocks itself.
                        if (((FlexNativeView)sibling).clipEnabled) continue;
                        siblingsClipped = true;
                        break;
                    }
                    // Only FlexNativeView and ViewGroupWrapper siblings can block. Plain views are
                    // ignored whatever their clipping.
                    if (!(sibling instanceof ViewGroupWrapper) || ((ViewGroupWrapper)sibling).getClipChildren()) continue;
                    siblingsClipped = true;
                    break;
                }
                if (!siblingsClipped) {
                    parentGroup.setClipChildren(on);
                }
            }
        }
    }

    /**
     * Every call replaces the bounds with a fresh ChildFrame.
     */
    public final void setFlexParams(FlexLayoutParams flexParams) {
        // The params object is kept by reference, so later edits by the caller show up on the next
        // measure.
        this.flexParams = flexParams;
        this.flexParams.frame = new ChildFrame();
    }

    public final FlexLayoutParams getFlexParams() {
        return this.flexParams;
    }

    public final void setSkin(final Skin backgroundDrawable) {
        this.enabledStyle = backgroundDrawable;
        if (backgroundDrawable != null) {
            this.enabledDrawable = backgroundDrawable.createBackground(false);
        } else {
            this.enabledDrawable = null;
        }
    }

    public final void setFocusSkin(final Skin backgroundDrawable) {
        this.focusedStyle = backgroundDrawable;
        if (backgroundDrawable != null) {
            this.focusedDrawable = backgroundDrawable.createBackground(false);
            // A focused style makes the view focusable. Clearing the style does not undo this.
            this.setFocusable(true);
        } else {
            this.focusedDrawable = null;
        }
    }

    public final void refreshBackground() {
        Drawable backgroundDrawable = null;
        // A provided background wins. It makes the view clickable and skips the state list and the
        // tint.
        if (this.rippleSkin != null) {
            // A ripple skin that returns null falls through to the styles below as if there were
            // none.
            backgroundDrawable = this.rippleSkin.createRippleDrawable();
        }
        if (backgroundDrawable != null) {
            this.setBackgroundDrawable(backgroundDrawable);
            this.setClickable(true);
            return;
        }
        if (this.focusedDrawable != null) {
            // A fresh StateListDrawable is built on every call, so states from an earlier call
            // never linger.
            this.stateBackground = new StateListDrawable();
            // StateListDrawable picks the first state that matches, so focused and pressed must
            // come before the plain enabled state. Otherwise enabled would always match.
            this.stateBackground.addState(FOCUSED_STATE_SET, this.focusedDrawable);
            this.stateBackground.addState(PRESSED_ENABLED_STATE_SET, this.focusedDrawable);
            this.stateBackground.addState(ENABLED_STATE_SET, this.enabledDrawable);
            // A scrollable container paints its background on the wrapper and clears its own, so
            // it is not drawn twice.
            if (this.scrollable && this.scrollContainer != null) {
                this.scrollContainer.setBackgroundDrawable(this.stateBackground);
                this.setBackgroundDrawable(null);
            } else {
                this.setBackgroundDrawable(this.stateBackground);
            }
        } else if (this.scrollable && this.scrollContainer != null) {
            this.scrollContainer.setBackgroundDrawable(this.enabledDrawable);
            this.setBackgroundDrawable(null);
        } else {
            // With no enabled style, this clears the background.
            this.setBackgroundDrawable(this.enabledDrawable);
        }
        // The tint runs only when at least one style has a tint. The focused colour defaults to
        // the enabled colour, the enabled colour defaults to 0, and the mode comes from
        // enabledStyle or is SRC_OVER.
        if (this.enabledStyle == null || !this.enabledStyle.hasTint()) {
            if (this.focusedStyle == null || !this.focusedStyle.hasTint()) return;
        }
        // Example: an enabled tint with no focused style gives both states the enabled colour. A
        // focused tint alone gives enabled 0 and focused its own colour.
        int[][] states = new int[][]{ENABLED_STATE_SET, FOCUSED_STATE_SET};
        int enabledColor = 0;
        if (this.enabledStyle != null) {
            enabledColor = this.enabledStyle.getTintColor();
        }
        int focusedColor = enabledColor;
        if (this.focusedStyle != null) {
            focusedColor = this.focusedStyle.getTintColor();
        }
        int[] colors = new int[]{enabledColor, focusedColor};
        this.tintList = new ColorStateList(states, colors);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_OVER;
        if (this.enabledStyle != null) {
            mode = this.enabledStyle.getTintMode();
        }
        if (this.scrollable) {
            // Before the wrapper exists no tint is set. getScrollContainer calls
            // refreshBackground again later.
            if (this.scrollContainer == null) return;
            ViewCompat.setBackgroundTintList(this.scrollContainer, this.tintList);
            ViewCompat.setBackgroundTintMode(this.scrollContainer, mode);
            return;
        }
        ViewCompat.setBackgroundTintList(this, this.tintList);
        ViewCompat.setBackgroundTintMode(this, mode);
    }

    public final void removeChildView(View child) {
        super.removeView(child);
        // Removing a child shifts the indexes of later children, so the layer map built from the
        // old indexes has to be rebuilt. onMeasure does this when the flag is set.
        this.childrenChanged = true;
    }

    public final void addChild(View child) {
        super.addView(child);
        // Marks the layer map stale, so the next measure rebuilds it.
        this.childrenChanged = true;
    }

    /**
     * An index past the end is clamped to append. A negative index is passed on as is.
     */
    public final void insertChild(View child, int index) {
        if (index > this.getChildCount()) {
            index = this.getChildCount();
        }
        super.addView(child, index);
        this.childrenChanged = true;
    }

    public final void insertChildView(View child, int index, ViewGroup.LayoutParams params) {
        // The same clamp as insertChild: an index past the end appends.
        if (index > this.getChildCount()) {
            index = this.getChildCount();
        }
        super.addView(child, index, params);
        this.childrenChanged = true;
    }

    public final void addChildView(View child, ViewGroup.LayoutParams params) {
        // Marks the layer map stale like the other add methods.
        super.addView(child, params);
        this.childrenChanged = true;
        this.getChildCount();
    }

    public final void setViewVisibility(int vis) {
        this.pendingVisibility = vis;
        // A scrollable container shows or hides the wrapper. The value stays in pendingVisibility
        // until the wrapper is created.
        if (this.scrollable) {
            if (this.scrollContainer == null) return;
            this.scrollContainer.setVisibility(vis);
            this.registerPreDrawListener();
            return;
        }
        super.setVisibility(vis);
    }

    public final void setGravity(int newGravity) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Only LinearLayout params carry a gravity. In any other parent the call does nothing.
        if (!(params instanceof LinearLayout.LayoutParams)) return;
        ((LinearLayout.LayoutParams)params).gravity = newGravity;
        // Setting the params again makes the parent lay this view out with the new gravity.
        this.setLayoutParams(params);
    }

    /**
     * Maps the i-th draw slot to a child index by walking layers in ascending key order, since
     * SparseArray keeps its keys sorted, and within a layer in insertion order. Example: child 0
     * on layer 1, child 1 on layer 3 and child 2 on layer 1 give the map {1:[0,2], 3:[1]}, so the
     * draw order is 0, 2, 1. An empty map falls back to the default order.
     */
    @Override
    protected final int getChildDrawingOrder(int childCount, int drawingPosition) {
        if (this.childOrderMap == null) return super.getChildDrawingOrder(childCount, drawingPosition);
        if (this.childOrderMap.size() <= 0) return super.getChildDrawingOrder(childCount, drawingPosition);
        int count = 0;
        int hitCount = 0;
        layers : for (int j = 0; j < this.childOrderMap.size(); ++j) {
            int layer = this.childOrderMap.keyAt(j);
            SparseIntArray ints = (SparseIntArray)this.childOrderMap.get(layer);
            if (ints == null) continue;
            for (int k = 0; k < ints.size(); ++k) {
                // count runs across all layers, so drawing slots are numbered through the whole
                // map. The first slot that matches returns its child index.
                if (drawingPosition == count++) {
                    hitCount = ints.get(k);
                    break layers;
                }
                hitCount = 0;
            }
        }
        return hitCount;
    }

    /**
     * GONE children are not measured, but their last measured size is still returned. The
     * frame values are passed as the measure specs: a preferred or unresolved size is the
     * child's own, up to the content size, and so is a widget type's default size that the app
     * does not configure.
     */
    public final int[] getChildBounds(View child, FlexLayoutParams params) {
        if (child.getVisibility() != GONE) {
            // ownWidth needs the width to be NOT_SET. A width left at its default PREFERRED counts
            // as set, because isSet only tests for NOT_SET.
            boolean ownWidth = child instanceof app.layout.MeasurableView && !FlexUnits.isSet(params.width)
                    && !FlexUnits.isSet(((app.layout.MeasurableView) child).getDefaultWidth());
            boolean ownHeight = child instanceof app.layout.MeasurableView && !FlexUnits.isSet(params.height)
                    && !FlexUnits.isSet(((app.layout.MeasurableView) child).getDefaultHeight());
            // Example: a frame width of 0 with innerWidth 300 measures the child with AT_MOST 300.
            // An exact frame spec passes through unchanged.
            child.measure(childSpec(ownWidth ? 0 : params.frame.width, innerWidth),
                    childSpec(ownHeight ? 0 : params.frame.height, innerHeight));
        }
        return new int[]{child.getMeasuredWidth(), child.getMeasuredHeight()};
    }

    /**
     * A null child runs this container's own layout callback. A missing callback does nothing.
     */
    public final void layoutChild(View child) {
        if (child == null) {
            if (this.flexParams.layoutCallback == null) return;
        } else {
            // The cast relies on checkLayoutParams, which makes every child added through addView
            // hold FlexLayoutParams.
            FlexLayoutParams params = (FlexLayoutParams)child.getLayoutParams();
            if (params.layoutCallback == null) return;
            params.layoutCallback.doLayout();
            return;
        }
        this.flexParams.layoutCallback.doLayout();
    }

    public final void setScrollDirection(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These stay 0 for a scrollable container or one without flexParams. measureFlexContent
        // then treats the size as unresolved and takes it from the spec or the content.
        int measuredWidth = 0;
        int measuredHeight = 0;
        // A form's content has no flex params: it takes the size given, or its content's.
        if (!this.scrollable && this.flexParams != null) {
            ViewGroup parent = (ViewGroup)this.getParent();
            // Fast path: when nothing forced a new measure and the parent is another FlexNativeView,
            // the size already stored in flexParams is reused without resolving again.
            if (!this.needsMeasure && parent instanceof FlexNativeView) {
                // Reuses the width and height that an earlier pass stored in the frame, without
                // looking at the specs passed in now.
                this.setMeasuredDimension(this.flexParams.frame.width, this.flexParams.frame.height);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    ViewTransforms.setPivot(this, this.flexParams.pivotX, this.flexParams.pivotY);
                }
            } else {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                // Example: AT_MOST 400 with a 50 percent width gives 200, while EXACTLY 400 gives
                // 400 whatever the flex width is.
                if (parent instanceof FlexNativeView) {
                    // An exact spec from the parent wins over
                    // the flex width or height value.
                    measuredWidth = widthMode == View.MeasureSpec.EXACTLY ? width : (int)FlexUnits.resolve(this.flexParams.width, this.defaultUnit, width);
                    // A PREFERRED or unset size resolves to -2 or 0 here. measureFlexContent
                    // treats both as unresolved and sizes the view to its content.
                    measuredHeight = heightMode == View.MeasureSpec.EXACTLY ? height : (int)FlexUnits.resolve(this.flexParams.height, this.defaultUnit, height);
                } else {
                    // A top-level container with no width of its own falls back to the configured
                    // "FlexContainerWidth".
                    measuredWidth = this.flexParams.width == FlexUnits.NOT_SET ? (int)FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerWidth"), this.defaultUnit, width) : (int)FlexUnits.resolve(this.flexParams.width, this.defaultUnit, width);
                    // Each branch below picks what the flex height resolves against: the width,
                    // availableHeight, the screen, a configured default or the spec height.
                    if (this.flexParams.height == FlexUnits.NOT_SET) {
                        // The configured default height is resolved against the width, not the
                        // height. Only a relayout request on a fixed or weighted container
                        // replaces it with the measured content height.
                        measuredHeight = (int)FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerHeight"), this.defaultUnit, width);
                        if (this.relayoutRequested && (this.fixedSize || this.weightedHeight || this.weightedWidth)) {
                            // The provisional size is recorded first, so this view already reports
                            // it while the engine measures the content height.
                            this.setMeasuredDimension(measuredWidth, measuredHeight);
                            FlexLayoutEngine strategy = FlexLayoutEngine.createForMode(this.direction);
                            measuredHeight = strategy.measureContentHeight(this, measuredHeight);
                        }
                    } else if (this.availableHeight != -1) {
                        // Example: a 50 percent height with availableHeight 800 gives 400.
                        measuredHeight = (int)FlexUnits.resolve(this.flexParams.height, this.defaultUnit, this.availableHeight);
                    } else if (this.fixedSize) {
                        if (this.flexParams.height != FlexUnits.NOT_SET) {
                            // Only percent heights, either explicit or through defaultUnit, take
                            // the screen or template reference. Any other unit resolves against
                            // availableHeight, which is -1 here.
                            long unit = FlexUnits.getUnit(this.flexParams.height);
                            // A percent unit, or no unit while defaultUnit carries it, resolves
                            // against the screen height when fullSize is set, and otherwise
                            // against the configured template height.
                            measuredHeight = unit == FlexUnits.UNIT_PERCENT || unit == FlexUnits.UNIT_DEFAULT && this.defaultUnit == FlexUnits.UNIT_PERCENT ? (this.fullSize ? (int)FlexUnits.resolve(this.flexParams.height, unit, KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels) : (int)FlexUnits.resolve(FlexUnits.getDefaultSize("SegUITemplateHeight"), this.defaultUnit, 0)) : (int)FlexUnits.resolve(this.flexParams.height, this.defaultUnit, this.availableHeight);
                        }
                    } else if (!this.weightedHeight && !this.weightedWidth) {
                        // Example: a 25 percent height in a 400 px wide spec gives 100, because
                        // the width is the reference.
                        measuredHeight = (int)FlexUnits.resolve(this.flexParams.height, this.defaultUnit, width);
                    } else {
                        // A weighted container resolves its height against the spec height.
                        measuredHeight = (int)FlexUnits.resolve(this.flexParams.height, this.defaultUnit, height);
                    }
                    if (parent instanceof BaseBox) {
                        if (((BaseBox)parent).getOrientation() == LinearLayout.HORIZONTAL) {
                            // The weight turns the slot width back into a reference width.
                            // Example: a 300 px slot with weight 0.5 gives 600, and percentages
                            // resolve against 600. Without a weight the slot width is the reference.
                            float weight = ((LinearLayout.LayoutParams)this.getLayoutParams()).weight;
                            int referenceWidth = weight > 0 ? (int)((float)width / weight) : width;
                            if (this.flexParams.width != FlexUnits.NOT_SET) {
                                measuredWidth = (int)FlexUnits.resolve(this.flexParams.width, this.defaultUnit, referenceWidth);
                            }
                            if (this.flexParams.height != FlexUnits.NOT_SET) {
                                measuredHeight = (int)FlexUnits.resolve(this.flexParams.height, this.defaultUnit, referenceWidth);
                            }
                        } else {
                            // In a vertical BaseBox, both sizes resolve against the parent's
                            // measured width, and an unset size falls back to the configured
                            // default keys.
                            int parentWidth = parent.getMeasuredWidth();
                            measuredWidth = this.flexParams.width == FlexUnits.NOT_SET ? (int)FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerWidth"), this.defaultUnit, parentWidth) : (int)FlexUnits.resolve(this.flexParams.width, this.defaultUnit, parentWidth);
                            measuredHeight = this.flexParams.height == FlexUnits.NOT_SET ? (int)FlexUnits.resolve(FlexUnits.getDefaultSize("FlexContainerHeight"), this.defaultUnit, parentWidth) : (int)FlexUnits.resolve(this.flexParams.height, this.defaultUnit, parentWidth);
                        }
                        // A vertical BaseBox, or fillWidth, forces the full width
                        // given by the parent.
                        if (this.fillWidth || ((BaseBox)parent).getOrientation() == LinearLayout.VERTICAL) {
                            measuredWidth = width;
                        }
                        if (this.fillHeight && heightMode == View.MeasureSpec.EXACTLY) {
                            measuredHeight = height;
                        }
                    } else if (this.availableHeight == -1 && !this.fixedSize && heightMode == View.MeasureSpec.EXACTLY) {
                        measuredHeight = height;
                    }
                    // The frame keeps this pass's position and size. Later fast-path measures and
                    // the layout callback read them.
                    this.flexParams.frame.x = this.getLeft();
                    this.flexParams.frame.y = this.getTop();
                    this.flexParams.frame.height = measuredHeight;
                    this.flexParams.frame.width = measuredWidth;
                    // Inverse scroll modes (1 and 3) skip this callback here; onLayout runs the
                    // strategy for them instead.
                    if (!this.isReverseLayout()) {
                        this.layoutChild(null);
                    }
                }
                this.setMeasuredDimension(measuredWidth, measuredHeight);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    ViewTransforms.setPivot(this, this.flexParams.pivotX, this.flexParams.pivotY);
                }
            }
        }
        // Any add or remove drops the layer map, so it is rebuilt below with the current child
        // indexes.
        if (this.childOrderMap != null && this.childrenChanged) {
            this.childOrderMap.clear();
            this.childrenChanged = false;
        }
        // An empty map is refilled here, whether the clear above or setBlur and clearBlur emptied
        // it.
        if (this.childOrderMap != null && this.childOrderMap.size() == 0) {
            // Group child indexes by layer so drawing follows the layer order.
            for (int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                FlexLayoutParams flexParams = (FlexLayoutParams)child.getLayoutParams();
                // Layers of 1 and below, including 0 and negatives, all share layer 1 and keep
                // child order.
                if ((int) flexParams.zIndex > 1) {
                    // Example: zIndex 2.7 truncates to layer 2. The overlay's Integer.MAX_VALUE
                    // survives the float round trip, because the cast saturates at the int
                    // maximum.
                    SparseIntArray order = (SparseIntArray)this.childOrderMap.get((int) flexParams.zIndex);
                    if (order == null) {
                        order = new SparseIntArray();
                    }
                    // Keys run 0, 1, 2 in order, so the get(k) in getChildDrawingOrder returns the
                    // k-th index added to the layer.
                    order.append(order.size(), i);
                    this.childOrderMap.put((int) flexParams.zIndex, order);
                    continue;
                }
                SparseIntArray order = (SparseIntArray)this.childOrderMap.get(1);
                if (order == null) {
                    order = new SparseIntArray();
                }
                order.append(order.size(), i);
                this.childOrderMap.put(1, order);
            }
        }
        // This condition reduces to "scrollable || needsMeasure". A non-scrollable container that
        // reused its cached size above does not re-prepare its children.
        if (!(!this.scrollable && this.needsMeasure || this.scrollable)) return;
        // measureFlexContent replaces the measured size set above with the final one.
        this.measureFlexContent(widthMeasureSpec, heightMeasureSpec, measuredWidth, measuredHeight);
        if (!this.scrollable) return;
        // A scrollable container's measured size is then replaced again by the content size from
        // measureContent.
        this.measureContent();
    }

    /**
     * Works out the children's frames with FlexLayoutEngine's rule for the layout type, inside the
     * padding (a responsive grid keeps its padding clear itself), and sizes this view: a size
     * resolved from the flex params stays, an exact spec is taken, and otherwise (unset,
     * preferred, auto grow, in a toast) the content's size, up to the space given.
     */
    private void measureFlexContent(int widthMeasureSpec, int heightMeasureSpec, int resolvedWidth, int resolvedHeight) {
        if (this.autoGrow || this.usedInToast) {
            // Zeroing the resolved height lets the content decide it, so an auto-grow or toast
            // container is exactly as tall as its children.
            resolvedHeight = 0;
        }
        // Unbounded (inside a horizontal scroll view): % widths refer to the parent's (or the screen's) width.
        int width = resolvedWidth > 0 ? resolvedWidth : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? parentWidth()
                : MeasureSpec.getSize(widthMeasureSpec);
        // In a ViewGroupWrapper the content is as high as it needs: the wrapper scrolls it.
        int heightMode = getParent() instanceof ViewGroupWrapper ? MeasureSpec.UNSPECIFIED : MeasureSpec.getMode(heightMeasureSpec);
        // The same fallback as for the width: an unbounded height uses availableHeight, the
        // parent's height or the screen height.
        int height = resolvedHeight > 0 ? resolvedHeight : heightMode == MeasureSpec.UNSPECIFIED ? parentHeight() : MeasureSpec.getSize(heightMeasureSpec);
        int padX = padsItself() ? 0 : getPaddingLeft() + getPaddingRight();
        int padY = padsItself() ? 0 : getPaddingTop() + getPaddingBottom();
        // These are what getInnerWidth and getInnerHeight give the engine during layoutChildren.
        // Example: a width of 320 with left and right padding of 10 gives 300.
        innerWidth = width - padX;
        innerHeight = height - padY;
        // The engine fills each child's frame, and the loop below reads those frames back.
        FlexLayoutEngine.createForMode(this.direction).layoutChildren(this);
        int right = 0, bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ChildFrame frame = ((FlexLayoutParams) child.getLayoutParams()).frame;
                // Only visible children count. The farthest right and bottom edges, margins
                // included, give the extent of the content.
                right = Math.max(right, frame.x + frame.width + frame.marginRight);
                bottom = Math.max(bottom, frame.y + frame.height + frame.marginBottom);
            }
        }
        if (padsItself()) {
            // A grid's frames already sit inside the left and top padding, so only the right and
            // bottom padding are added.
            right += getPaddingRight();
            bottom += getPaddingBottom();
        }
        // padX is 0 for a grid, so its padding is never counted twice.
        int contentWidth = right + padX;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Example: AT_MOST 320 with content 270 gives 270, UNSPECIFIED gives 270, and EXACTLY
        // gives 320.
        int measuredWidth = resolvedWidth > 0 ? resolvedWidth : widthMode == MeasureSpec.EXACTLY ? width
                : widthMode == MeasureSpec.AT_MOST ? Math.min(contentWidth, width) : contentWidth;
        int content = bottom + padY;
        // Auto grow and toast ignore an exact height and take the content height, capped only by
        // AT_MOST.
        int measuredHeight = resolvedHeight > 0 ? resolvedHeight : heightMode == MeasureSpec.EXACTLY && !autoGrow && !usedInToast ? height
                : heightMode == MeasureSpec.AT_MOST ? Math.min(content, height) : content;
        if (fillHeight && availableHeight > 0 && heightMode != MeasureSpec.EXACTLY) {
            // Example: fillHeight with availableHeight 600 and a content height of 400 gives 600.
            // An exact height mode keeps the spec instead.
            measuredHeight = Math.max(measuredHeight, availableHeight);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Content size of a scrollable container. A set contentWidth and contentHeight resolve against the
     * parent. Otherwise direction 2 adds horizontal spans, direction 3 adds vertical spans, and
     * the other directions take the farthest right and bottom edges.
     */
    private void measureContent() {
        int totalWidth = 0;
        int totalHeight = 0;
        // Both content sizes must be set. One alone falls through to the summing loop.
        if (this.flexParams.contentWidth != FlexUnits.NOT_SET && this.flexParams.contentHeight != FlexUnits.NOT_SET) {
            ViewGroup parent = (ViewGroup)this.getParent();
            // Percent content sizes refer to the parent's measured size, which is the wrapper's
            // viewport.
            int width = (int)FlexUnits.resolve(this.flexParams.contentWidth, this.defaultUnit, parent.getMeasuredWidth());
            int height = (int)FlexUnits.resolve(this.flexParams.contentHeight, this.defaultUnit, parent.getMeasuredHeight());
            this.setMeasuredDimension(width, height);
            if (this.stateProvider != null) {
                this.stateProvider.updateState(FlexContainer.contentMeasuredWidthKey, width);
                this.stateProvider.updateState(FlexContainer.contentMeasuredHeightKey, height);
            }
            return;
        }
        for (int i = 0; i < this.getChildCount(); ++i) {
            View view = this.getChildAt(i);
            FlexLayoutParams params = (FlexLayoutParams)view.getLayoutParams();
            // Children without params or bounds, and GONE children, do not count toward the
            // content size.
            if (params == null || params.frame == null || view.getVisibility() == GONE) continue;
            // These edges leave margins out. Only the flow spans below add them.
            int itemRight = params.frame.x + params.frame.width;
            int itemBottom = params.frame.y + params.frame.height;
            // 1 is horizontal scrolling, 2 vertical, 3 both and 4 disabled. Along a scrolling axis
            // a flow in that direction sums its spans, and the other axis takes the farthest edge.
            switch (this.orientation) {
                case 1: {
                    switch (this.direction) {
                        case FREE_FORM:
                        case FLOW_VERTICAL: {
                            if (itemRight > totalWidth) {
                                totalWidth = itemRight;
                            }
                            break;
                        }
                        case FLOW_HORIZONTAL: {
                            // Example: two children 100 px wide with 10 px margins on each side
                            // give 120 + 120 = 240. A zero or negative span adds nothing.
                            int span = params.frame.marginLeft + params.frame.width + params.frame.marginRight;
                            if (span > 0) {
                                totalWidth += span;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (itemBottom > totalHeight) {
                        totalHeight = itemBottom;
                    }
                    break;
                }
                case 2: {
                    switch (this.direction) {
                        case FREE_FORM:
                        case FLOW_HORIZONTAL: {
                            if (itemBottom > totalHeight) {
                                totalHeight = itemBottom;
                            }
                            break;
                        }
                        case FLOW_VERTICAL: {
                            // Example: two 50 px children with 5 px margins above and below add 60
                            // + 60 = 120.
                            int span = params.frame.marginTop + params.frame.height + params.frame.marginBottom;
                            if (span > 0) {
                                totalHeight += span;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (itemRight > totalWidth) {
                        totalWidth = itemRight;
                    }
                    break;
                }
                // Orientation 4 (scrolling disabled) sizes the content like orientation 3. A
                // direction not listed counts nothing, so the viewport minimum below decides.
                case 3:
                case 4: {
                    switch (this.direction) {
                        case FREE_FORM: {
                            if (itemRight > totalWidth) {
                                totalWidth = itemRight;
                            }
                            if (itemBottom > totalHeight) {
                                totalHeight = itemBottom;
                            }
                            break;
                        }
                        case FLOW_HORIZONTAL: {
                            int span = params.frame.marginLeft + params.frame.width + params.frame.marginRight;
                            if (span > 0) {
                                totalWidth += span;
                            }
                            if (itemBottom > totalHeight) {
                                totalHeight = itemBottom;
                            }
                            break;
                        }
                        case FLOW_VERTICAL: {
                            if (itemRight > totalWidth) {
                                totalWidth = itemRight;
                            }
                            int span = params.frame.marginTop + params.frame.height + params.frame.marginBottom;
                            if (span > 0) {
                                totalHeight += span;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The content is never smaller than the viewport. Example: a content width of 240 inside a
        // 300 px parent becomes 300.
        View parent = (View)this.getParent();
        if (totalWidth < parent.getMeasuredWidth()) {
            totalWidth = parent.getMeasuredWidth();
        }
        if (totalHeight < parent.getMeasuredHeight()) {
            totalHeight = parent.getMeasuredHeight();
        }
        this.setMeasuredDimension(totalWidth, totalHeight);
        // The state provider receives the content size after every content measure.
        if (this.stateProvider == null) return;
        this.stateProvider.updateState(FlexContainer.contentMeasuredWidthKey, totalWidth);
        this.stateProvider.updateState(FlexContainer.contentMeasuredHeightKey, totalHeight);
    }

    /**
     * Only non-scrollable containers use needsMeasure to leave the cached-size path in onMeasure.
     */
    @Override
    public final void forceLayout() {
        if (!this.scrollable) {
            this.needsMeasure = true;
        }
        super.forceLayout();
    }

    /**
     * Inverse modes run the strategy here, because onMeasure skipped the layout callback for them.
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bottom gravity moves a column's content down.
        innerHeight = getMeasuredHeight() - (padsItself() ? 0 : getPaddingTop() + getPaddingBottom());
        // The offset is reset on every pass, so it only lasts while bottom gravity still applies.
        contentOffsetY = 0;
        if ((contentGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM && direction == FLOW_VERTICAL
                && !isReverseLayout()) {
            int used = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    ChildFrame frame = ((FlexLayoutParams) getChildAt(i).getLayoutParams()).frame;
                    used = Math.max(used, frame.y + frame.height + frame.marginBottom);
                }
            }
            // Example: innerHeight 500 with the lowest child edge at 320 gives 180, which
            // requestChildLayout adds to every child's top. Content taller than the space gives 0.
            contentOffsetY = Math.max(0, innerHeight - used);
        }
        if (!this.scrollable) {
            if (this.scrollMode == 1) {
                // Mode 1 calls positionChildren and mode 3 arrangeChildren before the children are
                // placed from their frames.
                FlexLayoutEngine strategy = FlexLayoutEngine.createForMode(this.direction);
                strategy.positionChildren(this);
            } else if (this.scrollMode == 3) {
                FlexLayoutEngine strategy = FlexLayoutEngine.createForMode(this.direction);
                strategy.arrangeChildren(this);
            }
        }
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            // A blur overlay is placed over its target (the whole container's below, a widget's by
            // BlurOverlay.layoutBlur), not at its own zero-size frame.
            if (child.getVisibility() == GONE || child instanceof BlurView) continue;
            FlexLayoutParams params = (FlexLayoutParams)child.getLayoutParams();
            // Children are placed from the bounds computed during measure. GONE children are
            // skipped.
            this.requestChildLayout(child);
            // Pivots are set only from API 11 upward. On older devices the child is still placed.
            if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) continue;
            ViewTransforms.setPivot(child, params.pivotX, params.pivotY);
        }
        // The refresh callback and the position listener run only after every child has been
        // placed.
        if (this.refreshCallback != null) {
            this.refreshCallback.onLayoutRefresh();
        }
        if (this.positionListener != null) {
            this.positionListener.onLayoutEnd();
        }
        // Cleared after each layout, so code reading it knows a pass has completed.
        this.layoutPending = false;
        if (this.overlayView != null) {
            this.overlayView.drawing = false;
            // The overlay always covers the whole container.
            this.overlayView.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }

    /**
     * Turns the cache off on the group and, recursively, on every descendant except BlurView
     * leaves.
     */
    private void disableDrawingCache(ViewGroup group) {
        group.setDrawingCacheEnabled(false);
        for (int i = 0; i < group.getChildCount(); ++i) {
            View current = group.getChildAt(i);
            if (current instanceof ViewGroup) {
                this.disableDrawingCache((ViewGroup)current);
                continue;
            }
            if (current instanceof BlurView) continue;
            current.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Only these widget types get their cache back in enableDrawingCache. Every other view stays
     * uncached while an overlay is present.
     */
    private static boolean isCacheable(View current) {
        if (current instanceof WidgetBridge) return true;
        if (current instanceof LabelWidget) return true;
        if (current instanceof TextAreaView) return true;
        if (current instanceof StyledButton) return true;
        if (current instanceof BaseBox) return true;
        if (current instanceof DividerLine) return true;
        return false;
    }

    private void enableDrawingCache(ViewGroup group) {
        if (FlexNativeView.isCacheable(group)) {
            group.setDrawingCacheEnabled(true);
        }
        for (int i = 0; i < group.getChildCount(); ++i) {
            View current = group.getChildAt(i);
            if (current instanceof ViewGroup) {
                // Nested ViewGroups keep their caches off. Only direct leaf children of a
                // cacheable type are enabled.
                this.disableDrawingCache((ViewGroup)current);
                continue;
            }
            if (!FlexNativeView.isCacheable(current)) continue;
            current.setDrawingCacheEnabled(true);
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // A non-scrollable container clips its children to the rounded background path, taken from
        // the current state when the background is a state list. If clipPath throws, the clip
        // falls back to the bounds rectangle.
        if (this.clipEnabled && !this.scrollable) {
            Drawable background = this.getBackground();
            // For a state list, the clip shape comes from whichever drawable the current state
            // selects.
            if (background != null && background instanceof StateListDrawable) {
                background = background.getCurrent();
            }
            if (background != null && background instanceof RoundedDrawable) {
                Path path = ((RoundedDrawable)background).getPath();
                try {
                    canvas.clipPath(path);
                }
                catch (Exception exc) {
                    Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
                    canvas.clipRect(rect);
                }
            } else {
                Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
                canvas.clipRect(rect);
            }
        }
        // While a blur overlay is present, the drawing caches are turned off during the draw, so
        // children render live. Only the cacheable widget types get them back afterwards.
        if (this.overlayView != null) {
            this.disableDrawingCache(this);
            // overlayState 1 clears the overlay's drawing flag once, before the children draw.
            if (this.overlayState == 1) {
                this.overlayView.drawing = false;
                this.overlayState = 0;
            }
        }
        super.dispatchDraw(canvas);
        if (this.overlayView == null) return;
        this.enableDrawingCache(this);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // super's answer is computed first and returned unchanged at every exit.
        boolean result = super.onInterceptTouchEvent(event);
        int detectorSize = this.gestureDetectors.size();
        int scaleSize = this.scaleDetectors.size();
        // The detectors only observe events. They never change whether the event is intercepted.
        // Scrollable containers skip the handler and the detectors.
        if (!this.scrollable && this.dragListener != null) {
            this.dragListener.onTouchEvent(event);
        }
        if (this.scrollable) return result;
        // With no detectors of either kind, the loops are skipped.
        if (detectorSize <= 0) {
            if (scaleSize <= 0) return result;
        }
        for (int i = 0; i < detectorSize; ++i) {
            // valueAt walks each group in key order, so the detectors of one type see the event in
            // the order they were added.
            SparseArray gestureDetectors = (SparseArray)this.gestureDetectors.valueAt(i);
            for (int j = 0; j < gestureDetectors.size(); ++j) {
                GestureDetector current = (GestureDetector)gestureDetectors.valueAt(j);
                current.onTouchEvent(event);
            }
        }
        for (int i = 0; i < scaleSize; ++i) {
            SparseArray scaleDetectors = (SparseArray)this.scaleDetectors.valueAt(i);
            for (int j = 0; j < scaleDetectors.size(); ++j) {
                ScaleGestureDetector current = (ScaleGestureDetector)scaleDetectors.valueAt(j);
                current.onTouchEvent(event);
            }
        }
        return result;
    }

    @Override
    public final boolean post(Runnable action) {
        // On API 24 and later, a Runnable posted to a detached view waits until it is attached. A
        // detached container posts to a Handler on the calling thread's Looper instead, so the
        // action still runs. That thread needs a Looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (action == null) return super.post(action);
            if (!this.isAttachedToWindow()) {
                // Each detached post makes a new Handler that replaces mHandler. An earlier
                // handler still runs what it was given.
                this.mHandler = new Handler();
                return this.mHandler.post(action);
            }
        }
        return super.post(action);
    }

    public final void setHExpand(boolean value) {
        // onMeasure reads fillWidth inside a BaseBox. setExpand changes only the content view's
        // params when they are not flex params.
        this.fillWidth = value;
        this.setExpand(value, true);
    }

    public final void setFillHeight(boolean value) {
        this.fillHeight = value;
    }

    /**
     * Width 0 with a weight lets LinearLayout share the space by weight. A scrollable container
     * puts these on the wrapper's params. Either way the current params must be LinearLayout ones.
     */
    public final void setLayoutWeight(float weight) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) return;
        if (this.scrollable) {
            // Only containerParams change here. They reach the wrapper through setMargins, or when
            // getScrollContainer finds this view without params.
            this.containerParams.width = 0;
            this.containerParams.weight = weight;
            return;
        }
        // The int width of ViewGroup.LayoutParams, not a flex value, because params is held as a
        // plain LayoutParams.
        params.width = 0;
        ((LinearLayout.LayoutParams)params).weight = weight;
        this.setLayoutParams(params);
    }

    public final void resetStyles() {
        this.stylesApplied = false;
        this.applyStylesOnce();
    }

    /**
     * Applies the background at most once until resetStyles clears the flag.
     */
    public final void applyStylesOnce() {
        if (this.stylesApplied) {
            return;
        }
        this.refreshBackground();
        this.stylesApplied = true;
    }

    /**
     * Expects four values in the order left, top, right, bottom. They are kept for setMinHeight.
     */
    public final void setMargins(int[] margins) {
        // Kept by reference. Fewer than four entries throw ArrayIndexOutOfBoundsException.
        this.margins = margins;
        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];
        if (this.scrollable) {
            this.containerParams.setMargins(left, top, right, bottom);
            // Before the wrapper exists, the margins wait in containerParams.
            if (this.scrollContainer == null) return;
            this.scrollContainer.setLayoutParams(this.containerParams);
            return;
        }
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Only margin-capable params take the values. Otherwise the call is ignored.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) return;
        ((ViewGroup.MarginLayoutParams)params).setMargins(left, top, right, bottom);
        this.setLayoutParams(params);
    }

    /**
     * Expects four values in the order left, top, right, bottom.
     */
    public final void setPaddingRect(int[] padding) {
        // Fewer than four entries throw ArrayIndexOutOfBoundsException. The padding of the view
        // itself is set by setPaddings.
        this.paddingRect = new Rect();
        this.paddingRect.left = padding[0];
        this.paddingRect.top = padding[1];
        this.paddingRect.right = padding[2];
        this.paddingRect.bottom = padding[3];
    }

    /**
     * Detaches the drawable callbacks before dropping the references. The global layout listener
     * is removed only while its observer is alive. Children are removed last.
     */
    public final void release() {
        if (this.enabledDrawable != null) {
            this.enabledDrawable.setCallback(null);
            Skin.releaseDrawable(this.enabledDrawable);
        }
        if (this.focusedDrawable != null) {
            this.focusedDrawable.setCallback(null);
        }
        this.setBackgroundDrawable(null);
        this.enabledDrawable = null;
        this.focusedDrawable = null;
        this.overlayView = null;
        // Emptying the wrapper detaches this view from it before this view drops its own children.
        if (this.scrollContainer != null) {
            this.scrollContainer.removeAllViews();
        }
        if (this.targetView != null && this.targetView.getViewTreeObserver().isAlive()) {
            this.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.targetView = null;
        }
        if (this.inputMethodManager != null) {
            this.inputMethodManager = null;
        }
        this.scrollRequestView = null;
        this.scrollContainer = null;
        this.removeAllViews();
    }

    public final View getContentView() {
        // For a scrollable container, this builds the wrapper on first use, which also moves this
        // view into it.
        if (!this.scrollable) return this;
        return this.getScrollContainer();
    }

    /**
     * Rebuilds both drawables from the stored styles before installing them again.
     */
    public final void refreshStyles() {
        this.setSkin(this.enabledStyle);
        this.setFocusSkin(this.focusedStyle);
        this.refreshBackground();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled container consumes touch and key events, so they reach neither its children
        // nor its ancestors.
        if (!this.isEnabled() || !this.touchable) {
            return true;
        }
        // The pull and push check sees every event that gets past the enabled check, including
        // those the children then consume.
        checkPullOrPush(event);
        // Down and up mark the owner's tracking state around a gesture.
        if (owner instanceof ScrollListener && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ((ScrollListener) owner).setTracking(true);
        } else if (owner instanceof ScrollListener && event.getActionMasked() == MotionEvent.ACTION_UP) {
            ((ScrollListener) owner).setTracking(false);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (!this.isEnabled()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final void setLayoutType(int _direction) {
        this.direction = _direction;
        requestLayout();
    }

    public final int getDirection() {
        return this.direction;
    }

    public final void setHorizontalScrollIndicator(boolean enabled) {
        // Stored so getScrollContainer applies it when it builds the wrapper later.
        this.horizontalScrollBar = enabled;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setHorizontalScrollBarEnabled(this.horizontalScrollBar);
    }

    public final void setVerticalScrollIndicator(boolean enabled) {
        this.verticalScrollBar = enabled;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setVerticalScrollBarEnabled(this.verticalScrollBar);
    }

    public final void setScrollBarVisible(boolean isVisible) {
        // Fading is turned off while the bars should stay visible, so they do not fade after a
        // scroll.
        this.scrollBarVisible = isVisible;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setScrollbarFadingEnabled(!this.scrollBarVisible);
    }

    /**
     * Uses the child's left and top, relative to its own parent, as the scroll offset, and then
     * clears the request. A null child or a missing wrapper returns before the clear, so the
     * request stays pending.
     */
    private void scrollToChild(ViewGroup scrollViewGroup, View child) {
        if (child == null) {
            return;
        }
        int x = child.getLeft();
        int y = child.getTop();
        if (scrollViewGroup == null || this.scrollContainer == null) return;
        if (this.inPreDraw && this.scrollRequestAnimated) {
            smoothScrollTo(scrollViewGroup, x, y);
        } else if (this.scrollRequestAnimated) {
            smoothScrollTo(scrollViewGroup, x, y);
        } else {
            scrollViewGroup.scrollTo(x, y);
        }
        this.scrollRequest = 0;
    }

    public final void scrollToView(View child, boolean smooth) {
        // The request type and target are stored before the wrapper check, so a request made
        // before the wrapper exists stays recorded.
        this.scrollRequest = 3;
        this.scrollRequestView = child;
        this.scrollRequestAnimated = smooth;
        if (this.scrollContainer == null) {
            return;
        }
        ViewGroup scrollViewGroup = this.scrollContainer;
        if (!this.inPreDraw) {
            // Outside a pre-draw pass, the scroll happens at once.
            this.scrollToChild(scrollViewGroup, child);
            return;
        }
        // With inPreDraw, the scroll waits on the wrapper's message queue and so runs after the
        // current pass.
        scrollViewGroup.post(new DelayedItemUpdate(this, scrollViewGroup, child));
    }

    /**
     * Scrolls to (0,0). With orientation 3, index 1 keeps the current y and index 2 keeps the
     * current x.
     */
    private void applyScrollIndex(ViewGroup scrollViewGroup, int index) {
        // Orientation 3 keeps one axis: index 1 keeps y and index 2 keeps x. Every other
        // orientation or index goes to (0,0).
        int x = 0;
        int y = 0;
        if (scrollViewGroup == null || this.scrollContainer == null) return;
        if (this.orientation == 3) {
            if (index == 1) {
                y = scrollViewGroup.getScrollY();
            } else if (index == 2) {
                x = scrollViewGroup.getScrollX();
            }
        }
        // Only the pre-draw path scrolls smoothly and clears scrollRequest.
        if (this.inPreDraw) {
            smoothScrollTo(scrollViewGroup, x, y);
            this.scrollRequest = 0;
            return;
        }
        scrollViewGroup.scrollTo(x, y);
    }

    /**
     * Records request 1 with its index. It then scrolls now or, during a pre-draw pass, posts a
     * DelayedIndexUpdate to the wrapper.
     */
    public final void scrollToStart(int index) {
        this.scrollRequest = 1;
        this.scrollRequestIndex = index;
        if (this.scrollContainer == null) {
            return;
        }
        ViewGroup scrollViewGroup = this.scrollContainer;
        if (!this.inPreDraw) {
            this.applyScrollIndex(scrollViewGroup, index);
            return;
        }
        scrollViewGroup.post(new DelayedIndexUpdate(this, scrollViewGroup, index));
    }

    /**
     * Scrolls to the far edge, measured from the wrapper's first child. It returns early when the
     * viewport already ends there. With orientation 3, index 3 returns only when both edges are
     * reached.
     */
    private void applyScrollEdge(ViewGroup scrollViewGroup, int index) {
        int x = 0;
        int y = 0;
        if (scrollViewGroup == null || scrollViewGroup.getChildCount() == 0 || this.scrollContainer == null) {
            return;
        }
        // In the wrapper built by getScrollContainer, the first child is this view, so its
        // measured size is the content size from measureContent.
        int maxX = scrollViewGroup.getChildAt(0).getMeasuredWidth();
        int maxY = scrollViewGroup.getChildAt(0).getMeasuredHeight();
        // Example: scrollX 400 plus a 320 px viewport is 720. This equals a content width of 720,
        // so the view is at the right edge.
        int scrWidth = scrollViewGroup.getScrollX() + scrollViewGroup.getMeasuredWidth();
        int scrHeight = scrollViewGroup.getScrollY() + scrollViewGroup.getMeasuredHeight();
        if (this.orientation == 1 || this.orientation == 4) {
            if (scrWidth == maxX) return;
            x = maxX;
        } else if (this.orientation == 2) {
            if (scrHeight == maxY) return;
            y = maxY;
        } else if (this.orientation == 3) {
            if (index == 1) {
                if (scrWidth == maxX) return;
                x = maxX;
                y = scrollViewGroup.getScrollY();
            } else if (index == 2) {
                if (scrHeight == maxY) return;
                y = maxY;
                x = scrollViewGroup.getScrollX();
            } else if (index == 3) {
                // Both edges must already be reached to return. If either is short, both axes move
                // to the far edge.
                if (scrWidth == maxX) {
                    if (scrHeight == maxY) return;
                }
                x = maxX;
                y = maxY;
            }
        }
        if (this.inPreDraw) {
            smoothScrollTo(scrollViewGroup, x, y);
            this.scrollRequest = 0;
            return;
        }
        scrollViewGroup.scrollTo(x, y);
    }

    /**
     * Records request 2 with its index. It then scrolls now or, during a pre-draw pass, posts an
     * ImmediateIndexUpdate to the wrapper.
     */
    public final void scrollToEnd(int index) {
        this.scrollRequest = 2;
        this.scrollRequestIndex = index;
        if (this.scrollContainer == null) {
            return;
        }
        ViewGroup scrollViewGroup = this.scrollContainer;
        if (!this.inPreDraw) {
            this.applyScrollEdge(scrollViewGroup, index);
            return;
        }
        scrollViewGroup.post(new ImmediateIndexUpdate(this, scrollViewGroup, index));
    }

    public final void setShowFadingEdges(boolean isFadingEdgeEnabled) {
        this.fadingEdgeEnabled = isFadingEdgeEnabled;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setHorizontalFadingEdgeEnabled(isFadingEdgeEnabled);
        this.scrollContainer.setVerticalFadingEdgeEnabled(isFadingEdgeEnabled);
    }

    public final void setFadingEdgeSize(int length) {
        // Stored in pixels, and marked so getScrollContainer applies it to a wrapper built later.
        this.fadingEdgeLength = Skin.dpToPx(length);
        this.fadingEdgeLengthSet = true;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
    }

    public final void setContentOffset(long x, long y, boolean smooth) {
        // The request and the raw flex offsets are stored before the wrapper check, so an early
        // call stays recorded.
        this.scrollRequest = 4;
        this.scrollRequestX = x;
        this.scrollRequestY = y;
        if (this.scrollContainer == null) return;
        // Offsets resolve against the wrapper's viewport size, so relative values scale with the
        // visible area.
        int pixelX = (int)FlexUnits.resolve(x, this.defaultUnit, this.scrollContainer.getMeasuredWidth());
        // Example: a y of 50 percent in a 400 px high viewport scrolls to 200. A NOT_SET offset
        // resolves to 0.
        int pixelY = (int)FlexUnits.resolve(y, this.defaultUnit, this.scrollContainer.getMeasuredHeight());
        if (smooth) {
            smoothScrollTo(this.scrollContainer, pixelX, pixelY);
            return;
        }
        this.scrollContainer.scrollTo(pixelX, pixelY);
    }

    public final void setScrollEnabled(boolean on) {
        // Repeating the current value returns early. Otherwise disabling twice would save
        // orientation 4 and lose the real one.
        if (this.scrollEnabled == on) {
            return;
        }
        this.scrollEnabled = on;
        if (!this.scrollEnabled) {
            this.savedOrientation = this.orientation;
            this.orientation = 4;
            return;
        }
        // Re-enabling restores the saved orientation and replaces any orientation set while
        // scrolling was off.
        this.orientation = this.savedOrientation;
    }

    @Override
    public final int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public final View getChildAt(int index) {
        return super.getChildAt(index);
    }

    public final int getContentHeight() {
        // With a wrapper, the content height reported is the wrapper's, which is the viewport.
        if (this.scrollable && this.scrollContainer != null) {
            return this.scrollContainer.getMeasuredHeight();
        }
        return this.getMeasuredHeight();
    }

    public final int getContentWidth() {
        if (this.scrollable && this.scrollContainer != null) {
            return this.scrollContainer.getMeasuredWidth();
        }
        // Before the first measure the width is 0, so the width from the layout bounds is used.
        if (this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0) {
            return ((FlexLayoutParams)this.getLayoutParams()).frame.width;
        }
        return this.getMeasuredWidth();
    }

    public final int getLayoutWidth() {
        // Only a scrollable container with a wrapper that is not measured yet takes the width from
        // its layout frame.
        if (this.scrollable && this.scrollContainer != null && this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0) {
            return ((FlexLayoutParams)this.getLayoutParams()).frame.width;
        }
        return this.getMeasuredWidth();
    }

    public final int getBottomEdge() {
        return this.getMeasuredHeight();
    }

    public final boolean isReverseLayout() {
        if (this.scrollMode != 1) {
            if (this.scrollMode != 3) return false;
        }
        return true;
    }

    /**
     * Only applies with fillHeight. It never shrinks the view below its measured height.
     */
    public final void setMinHeight(int height) {
        int localHeight = height;
        if (!this.fillHeight) {
            return;
        }
        if (this.margins != null) {
            // The target height is first adjusted by the stored margins.
            localHeight = LayoutUtils.adjustForMargins(height, this.margins);
        }
        // Example: a measured height of 300 and a target of 500 set both the minimum height and
        // the LinearLayout height to 500. A measured 600 leaves both alone.
        if (this.getMeasuredHeight() >= localHeight) {
            return;
        }
        this.setMinimumHeight(localHeight);
        if (!(this.getLayoutParams() instanceof LinearLayout.LayoutParams)) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();
        params.height = localHeight;
        this.setLayoutParams(params);
    }

    public final void setScrollStateListener(ScrollEventListener listener) {
        this.scrollEventListener = listener;
    }

    public final void setOrientation(int orientation) {
    }

    public final ViewGroup getContentLayout() {
        return this;
    }

    /**
     * Returns the existing wrapper when there is one. Setters called earlier only stored their
     * values, so they are all applied here, and this view is added to the wrapper last.
     */
    public final ViewGroup getScrollContainer() {
        if (this.scrollContainer != null) {
            return this.scrollContainer;
        }
        // Horizontal content scrolls in a HorizontalScrollView; a container's vertical one (a
        // FlexScrollContainer's) is a ViewGroupWrapper, which reports its scroll position and
        // events; a form's content scrolls in a plain ScrollView.
        this.scrollContainer = this.orientation == SCROLL_HORIZONTAL ? new HorizontalScrollView(getContext())
                : this.flexParams != null ? new ViewGroupWrapper(this, KonyMain.getActContext()) : new ScrollView(getContext());
        // Anything that is not a ScrollView is cast to HorizontalScrollView, so the wrapper must
        // be one of the two. Fill viewport stretches this view to at least the viewport.
        if (this.scrollContainer instanceof ScrollView) {
            ((ScrollView) this.scrollContainer).setFillViewport(true);
        } else {
            ((HorizontalScrollView) this.scrollContainer).setFillViewport(true);
        }
        // Every scroll step reaches onContentScrolled, which tracks the edges and restarts the
        // idle timer.
        this.scrollContainer.setOnScrollChangeListener(new OnScrollChangeListener() {
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                onContentScrolled(x, y);
            }
        });
        this.scrollContainer.setId(333);
        this.scrollContainer.setScrollContainer(true);
        // The visibility stored by setViewVisibility while the wrapper did not exist.
        this.scrollContainer.setVisibility(this.pendingVisibility);
        // Calling it again pushes the stored label onto the wrapper, which did not exist before.
        if (this.accessibilityLabel != null) {
            this.setAccessibility(this.accessibilityLabel, this.accessibilityHidden);
        }
        // The wrapper copies this view's importance for accessibility.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN && this.getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
            this.scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (this.accessibilityHidden) {
                this.scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
        if (this.horizontalScrollBar) {
            this.scrollContainer.setHorizontalScrollBarEnabled(true);
        }
        // A false vertical flag turns both bars off, whatever the horizontal flag says.
        if (this.verticalScrollBar) {
            this.scrollContainer.setVerticalScrollBarEnabled(true);
        } else {
            this.scrollContainer.setHorizontalScrollBarEnabled(false);
            this.scrollContainer.setVerticalScrollBarEnabled(false);
        }
        if (this.fadingEdgeEnabled) {
            this.scrollContainer.setVerticalFadingEdgeEnabled(true);
            this.scrollContainer.setHorizontalFadingEdgeEnabled(true);
        } else {
            this.scrollContainer.setVerticalFadingEdgeEnabled(false);
            this.scrollContainer.setHorizontalFadingEdgeEnabled(false);
        }
        // The length is applied only after setFadingEdgeSize has run. Otherwise the wrapper keeps
        // its own default.
        if (this.fadingEdgeLengthSet) {
            this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
        }
        // This moves the background and tint from this view onto the new wrapper.
        this.refreshBackground();
        this.scrollContainer.setScrollbarFadingEnabled(!this.scrollBarVisible);
        // The wrapper takes this view's place and params in its parent.
        ViewGroup.LayoutParams own = this.getLayoutParams();
        // This view leaves its old parent here, and the wrapper is not added in its place.
        if (this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        this.scrollContainer.setLayoutParams(own != null ? own : this.containerParams);
        // Inside the wrapper this view fills the width and takes its own height, which
        // measureContent keeps at least as large as the viewport.
        this.scrollContainer.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this.scrollContainer;
    }

    public final void scrollToStartIndex() {
        // Index 2 matters only with orientation 3, where it keeps the current x and scrolls y to
        // 0.
        this.scrollToStart(2);
    }

    public final void scrollToEndIndex() {
        // With orientation 3, index 2 scrolls y to the content height and keeps x.
        this.scrollToEnd(2);
    }

    public final void scrollContentTo(int x, int y) {
        // Nothing happens before the wrapper exists, and no request is recorded.
        if (this.scrollContainer == null) return;
        this.scrollContainer.scrollTo(x, y);
    }

    public final void setStateProvider(WidgetState updater) {
        this.stateProvider = updater;
    }

    public final void setDefaultUnit(long unit) {
        this.defaultUnit = unit;
    }

    public final long getDefaultUnit() {
        return this.defaultUnit;
    }

    /**
     * Detectors are grouped by gesture type. Each group is a SparseArray; a new detector takes the key
     * one above the group's highest key.
     */
    public final void addGestureDetector(GestureDetector detector, int gestureType) {
        SparseArray detectors;
        if (this.gestureDetectors.indexOfKey(gestureType) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray)this.gestureDetectors.get(gestureType);
        }
        // Example: keys {0, 1}, after removing 0, leave {1}, so the next detector gets 2. Keys
        // never collide within a group.
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        this.gestureDetectors.put(gestureType, detectors);
    }

    public final void removeGestureDetector(GestureDetector detector, int gestureType) {
        SparseArray detectors = (SparseArray)this.gestureDetectors.get(gestureType);
        if (detectors == null) return;
        // indexOfValue compares by reference, so only that same detector object is removed, and
        // only its first entry.
        int index = detectors.indexOfValue(detector);
        if (index < 0) return;
        detectors.remove(detectors.keyAt(index));
        // An emptied group is dropped, so the size check in onInterceptTouchEvent stays
        // meaningful.
        if (detectors.size() != 0) return;
        this.gestureDetectors.remove(gestureType);
    }

    public final void setScrollContainer(boolean value) {
        // scrollable switches background, visibility, margins, clipping, measuring and the scroll
        // calls over to the wrapper path.
        this.scrollable = value;
        super.setScrollContainer(value);
    }

    public final void addScaleGestureDetector(ScaleGestureDetector detector, int gestureType) {
        SparseArray detectors;
        if (this.scaleDetectors.indexOfKey(gestureType) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray)this.scaleDetectors.get(gestureType);
        }
        // The same key scheme as addGestureDetector, in a separate map.
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        this.scaleDetectors.put(gestureType, detectors);
    }

    public final void removeScaleGestureDetector(ScaleGestureDetector detector, int gestureType) {
        SparseArray detectors = (SparseArray)this.scaleDetectors.get(gestureType);
        if (detectors == null) return;
        int index = detectors.indexOfValue(detector);
        if (index < 0) return;
        detectors.remove(detectors.keyAt(index));
        if (detectors.size() != 0) return;
        this.scaleDetectors.remove(gestureType);
    }

    public final long getFlexContainerWidth() {
        // The configured default width, packed as a flex value, or NOT_SET when the app does not
        // configure one.
        return FlexUnits.getDefaultSize("FlexContainerWidth");
    }

    public final long getFlexContainerHeight() {
        return FlexUnits.getDefaultSize("FlexContainerHeight");
    }

    public final void setDragListener(DragEventListener handler) {
        this.dragListener = handler;
    }

    public final void markFixedSize(boolean value) {
        this.fixedSize = value;
    }

    public final void markFullSize(boolean value) {
        this.fullSize = true;
    }

    public final void setAvailableHeight(int value) {
        this.availableHeight = value;
    }

    public final boolean isRelayoutRequested() {
        return this.relayoutRequested;
    }

    public final void requestRelayout(boolean value) {
        this.relayoutRequested = value;
    }

    public final void markWeightedHeight(boolean value) {
        this.weightedHeight = value;
    }

    public final void markWeightedWidth(boolean value) {
        this.weightedWidth = value;
    }

    public final void setAccessibility(String label, boolean hide) {
        this.accessibilityLabel = label;
        this.accessibilityHidden = hide;
        // At API 3 and below, the values are only stored.
        if (KonyMain.mSDKVersion <= Build.VERSION_CODES.CUPCAKE) return;
        // With a scrollable container and no wrapper yet, the wrapper steps are skipped.
        // getScrollContainer calls this again once the wrapper exists.
        if (this.accessibilityLabel != null) {
            if (this.scrollable) {
                if (this.scrollContainer != null) {
                    this.scrollContainer.setContentDescription(this.accessibilityLabel);
                }
            } else {
                this.setContentDescription(this.accessibilityLabel);
            }
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                if (this.scrollable) {
                    if (this.scrollContainer != null) {
                        this.scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                } else {
                    this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
            // Before API 16, focusability is set instead of accessibility importance.
            if (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN) {
                if (!this.scrollable) {
                    this.setFocusable(true);
                    return;
                }
                if (this.scrollContainer == null) return;
                this.scrollContainer.setFocusable(true);
            }
        } else {
            // Without a label on API 16 and above, the view is marked not important, and hide also
            // hides its descendants.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                if (this.scrollable) {
                    if (this.scrollContainer != null) {
                        this.scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (this.accessibilityHidden) {
                            this.scrollContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }
                } else {
                    this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if (this.accessibilityHidden) {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
                if (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN) {
                    if (!this.scrollable) {
                        this.setFocusable(false);
                        return;
                    }
                    if (this.scrollContainer == null) return;
                    this.scrollContainer.setFocusable(false);
                }
            } else {
                // Below API 16, a missing label clears the description to an empty string and
                // turns focusability off.
                if (this.scrollable) {
                    if (this.scrollContainer != null) {
                        this.scrollContainer.setContentDescription("");
                    }
                } else {
                    this.setContentDescription("");
                }
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) return;
                if (this.scrollable) {
                    if (this.scrollContainer == null) return;
                    this.scrollContainer.setFocusable(false);
                    return;
                }
                this.setFocusable(false);
            }
        }
    }

    public final void setRippleSkin(RippleSkin provider) {
        this.rippleSkin = provider;
    }

    /**
     * Layout caching: after a global layout the callback refreshes the content a few times until
     * no child asks for layout any more (FlexNativeViewLayoutListener), then the listener goes away.
     */
    public final void setCacheEnabled(boolean policyState, LayoutRefreshCallback policy) {
        this.policyEnabled = policyState;
        this.callback = policy;
        // The drawing cache of this view follows the policy flag.
        setDrawingCacheEnabled(policyState);
        // The listener is removed first, so repeated calls never register it twice.
        if (this.targetView != null && this.targetView.getViewTreeObserver().isAlive()) {
            this.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
        if (policyState && policy != null) {
            // The main-looper handler and the settling flag are ready before the listener is
            // registered and can first run.
            this.handler = new Handler(android.os.Looper.getMainLooper());
            this.settling = true;
            this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    /**
     * The blur radius is a quarter of the progress. Example: 40 gives 10. An existing overlay is
     * removed first, so blurViewCount stays balanced.
     */
    public final void setBlur(float progress) {
        if (this.overlayView != null) {
            this.removeView(this.overlayView);
            LuaForm.blurViewCount--;
        }
        this.overlayView = new BlurView(KonyMain.getActContext());
        this.overlayView.setBlurRadius(progress / 4.0f);
        this.overlayView.setBlurTarget(this);
        FlexLayoutParams params = new FlexLayoutParams(0, 0);
        // The highest layer draws the overlay above every other child. Clearing the map forces a
        // rebuild.
        params.zIndex = Integer.MAX_VALUE;
        this.overlayView.setLayoutParams(params);
        // The overlay is a real child. onLayout skips it in the frame loop and then stretches it
        // over the whole view.
        this.addView(this.overlayView);
        this.childOrderMap.clear();
        ++LuaForm.blurViewCount;
    }

    public final void clearBlur() {
        // The count is decremented only when an overlay was actually present.
        if (this.overlayView == null) return;
        // Clearing the map makes the next measure rebuild it without the overlay's index.
        this.removeView(this.overlayView);
        this.overlayView = null;
        this.childOrderMap.clear();
        --LuaForm.blurViewCount;
    }

    /**
     * Clears the container's pending scroll request. The value argument is ignored and 0 is always
     * returned.
     */
    static int resetScrollRequest(FlexNativeView container, int value) {
        container.scrollRequest = 0;
        return 0;
    }

    /**
     * Static access to the private parent-clipping rule for code outside the class.
     */
    public static void applyParentClip(FlexNativeView container, ViewParent parent, boolean on) {
        container.setParentClip(parent, on);
    }

    // Height of the content root hidden below the visible window frame, such as by a soft keyboard.
    static int getKeyboardHeight(FlexNativeView container) {
        int height = container.targetView.getHeight();
        Rect rect = new Rect();
        View decorView = KonyMain.getActContext().getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Example: a 1920 px content root with a visible frame ending at 1200 gives 720.
        return height - rect.bottom;
    }

    /**
     * Static entry points to the private scroll helpers for code outside this class.
     */
    public static void runScrollToChild(FlexNativeView container, ViewGroup scrollViewGroup, View child) {
        container.scrollToChild(scrollViewGroup, child);
    }

    public static void runScrollToIndex(FlexNativeView container, ViewGroup scrollViewGroup, int index) {
        container.applyScrollIndex(scrollViewGroup, index);
    }

    public static void runScrollToEdge(FlexNativeView container, ViewGroup scrollViewGroup, int index) {
        container.applyScrollEdge(scrollViewGroup, index);
    }

    // ---- what the voltmx generation's callers use besides: flex units and params, layout
    // helpers of FlexLayoutEngine, scroll options, pull/push to refresh, docking ----

    public static final int FREE_FORM = 1;
    public static final int FLOW_HORIZONTAL = 2;
    public static final int FLOW_VERTICAL = 3;
    /** A 12-column grid of rows (FlexContainer layoutType 4), which applies the padding itself. */
    public static final int RESPONSIVE_GRID = 4;
    /**
     * It shares the value 1 with FREE_FORM, but it is compared with orientation, never with
     * direction.
     */
    public static final int SCROLL_HORIZONTAL = 1;

    /** Flex values are longs: the float value in the high 32 bits, the unit flags in the low ones. */
    public static final class FlexUnits {
        public static final long UNIT_DEFAULT = 0L;
        public static final long UNIT_DP = 268435456L;
        public static final long UNIT_PERCENT = 536870912L;
        public static final long UNIT_PX = 805306368L;
        /** Not set: the raw bits of Double.NaN. */
        public static final long NOT_SET = 9221120237041090560L;
        /** "preferred": the child's own size. */
        public static final long PREFERRED = -2L;
        private static final long UNIT_MASK = UNIT_PX;

        /**
         * The value is narrowed to a float, so large or very precise doubles lose precision, and
         * any unit bits outside the mask are dropped. Example: encode(10, UNIT_DP) keeps 10.0f
         * above and UNIT_DP below.
         */
        public static long encode(double value, long unit) {
            return ((long) Float.floatToIntBits((float) value) << 32) | (unit & UNIT_MASK);
        }

        /** A value in a unit: a flag above, or an animation's DimensionValue code (2 dp, 3 %, 4 px). */
        public static long fromValue(Double value, long unit) {
            // Any other code is passed to encode unchanged, where the mask trims it.
            if (unit == 2) {
                unit = UNIT_DP;
            } else if (unit == 3) {
                unit = UNIT_PERCENT;
            } else if (unit == 4) {
                unit = UNIT_PX;
            }
            return encode(value, unit);
        }

        public static long parse(double value) {
            // A plain number keeps UNIT_DEFAULT, so defaultUnit decides its unit at resolve time.
            return encode(value, UNIT_DEFAULT);
        }

        /** A script value: a number (default unit), "10dp", "50%", "20px", "preferred", or nil. */
        public static long parse(Object value) {
            if (value instanceof Number) {
                return parse(((Number) value).doubleValue());
            }
            if (!(value instanceof String)) {
                return NOT_SET;
            }
            String s = ((String) value).trim();
            // "preferred" is matched exactly, case included, after trimming.
            if (s.equals("preferred")) {
                return PREFERRED;
            }
            long unit = UNIT_DEFAULT;
            // Example: " 50% " trims to "50%", takes UNIT_PERCENT and parses 50. "12abc" fails to
            // parse and gives NOT_SET.
            if (s.endsWith("%")) {
                unit = UNIT_PERCENT;
                s = s.substring(0, s.length() - 1);
            } else if (s.endsWith("dp")) {
                unit = UNIT_DP;
                s = s.substring(0, s.length() - 2);
            } else if (s.endsWith("px")) {
                unit = UNIT_PX;
                s = s.substring(0, s.length() - 2);
            }
            try {
                return encode(Double.parseDouble(s.trim()), unit);
            } catch (NumberFormatException e) {
                return NOT_SET;
            }
        }

        /**
         * A widget type's default size (keys "SliderWidth", "TextBoxHeight", "FlexContainerWidth"...)
         * as a flex value: the app's application.properties entry ("40dp", "100%", 48), NOT_SET when absent.
         */
        public static long getDefaultSize(String key) {
            java.util.Properties properties = com.solvavo.android.KonyApplication.getAppProps();
            // A missing key gives null from getProperty, which parse turns into NOT_SET.
            return properties != null ? parse((Object) properties.getProperty(key)) : NOT_SET;
        }

        public static boolean isSet(long value) {
            // PREFERRED counts as set. Only NOT_SET does not.
            return value != NOT_SET;
        }

        /** The unit flags of a value (UNIT_DEFAULT, UNIT_DP, UNIT_PERCENT or UNIT_PX). */
        public static long getUnit(long value) {
            return value & UNIT_MASK;
        }

        /**
         * The value in pixels: dp scaled by the density, % of parentSize; a value without unit
         * takes defaultUnit (dp when that is unset too). PREFERRED gives -2, NOT_SET 0.
         */
        public static float resolve(long value, long defaultUnit, int parentSize) {
            // Example: 50 percent of 300 gives 150, 12 px gives 12, and 10 dp at density 2 gives
            // 20. Density comes from the system resources.
            if (value == PREFERRED) {
                return -2f;
            }
            if (value == NOT_SET) {
                return 0f;
            }
            // The unsigned shift recovers the float bits that encode stored in the high half.
            float number = Float.intBitsToFloat((int) (value >>> 32));
            long unit = value & UNIT_MASK;
            if (unit == UNIT_DEFAULT) {
                unit = defaultUnit != UNIT_DEFAULT ? defaultUnit : UNIT_DP;
            }
            if (unit == UNIT_PERCENT) {
                return number * parentSize / 100f;
            }
            if (unit == UNIT_PX) {
                return number;
            }
            return number * Resources.getSystem().getDisplayMetrics().density;
        }
    }

    /** A child's flex properties, plus where the last layout put it. */
    public static class FlexLayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Edges and centres start unset, so the engine treats a child with none of them as
         * unpositioned.
         */
        public long left = FlexUnits.NOT_SET, top = FlexUnits.NOT_SET, right = FlexUnits.NOT_SET,
                bottom = FlexUnits.NOT_SET, centerX = FlexUnits.NOT_SET, centerY = FlexUnits.NOT_SET;
        /**
         * These long width and height fields hide the int fields of ViewGroup.LayoutParams. Code
         * holding a FlexLayoutParams reads the flex values, and code holding a plain LayoutParams
         * reads the pixel ints that super set.
         */
        public long width = FlexUnits.PREFERRED, height = FlexUnits.PREFERRED;
        public long minWidth = FlexUnits.NOT_SET, maxWidth = FlexUnits.NOT_SET,
                minHeight = FlexUnits.NOT_SET, maxHeight = FlexUnits.NOT_SET;
        public long contentWidth = FlexUnits.NOT_SET, contentHeight = FlexUnits.NOT_SET;
        /** Flex margins, as flex values: a responsive grid clears them. */
        public long marginLeft = FlexUnits.NOT_SET, marginTop = FlexUnits.NOT_SET,
                marginRight = FlexUnits.NOT_SET, marginBottom = FlexUnits.NOT_SET;
        /** A responsive-grid child's columns (of 12) and offset columns, per orientation. */
        public int spanPortrait = 12, spanLandscape = 12, offsetPortrait, offsetLandscape;
        /**
         * The default of 1 puts every child in layer 1 of childOrderMap unless a higher zIndex is
         * given.
         */
        public float zIndex = 1f;
        /** The transform's pivot, as fractions of the size. */
        public float pivotX = 0.5f, pivotY = 0.5f;
        /** Where the last layout pass put the child; made again by each pass. */
        public ChildFrame frame = new ChildFrame();
        /** The sizes min/max resolved to (set by a pass that asks for them), and the resolved edges when kept. */
        public MinMax minMax;
        public FlexLayoutParams resolved;
        /** Told when a list item has been laid out. */
        public app.automation.Layoutable layoutCallback;

        /** A size in pixels (a blur overlay's 0 x 0) is that flex size; WRAP_CONTENT stays preferred. */
        public FlexLayoutParams(int width, int height) {
            super(width, height);
            // WRAP_CONTENT (-2) and MATCH_PARENT (-1) fail this check and leave PREFERRED in
            // place.
            if (width >= 0) {
                this.width = FlexUnits.encode(width, FlexUnits.UNIT_PX);
            }
            if (height >= 0) {
                this.height = FlexUnits.encode(height, FlexUnits.UNIT_PX);
            }
        }
    }

    /** A child's frame in the content: position, size (a MeasureSpec until the child is measured) and the gaps a flow leaves around it. */
    public static final class ChildFrame {
        /**
         * Written by the layout engine and by onMeasure, and read by requestChildLayout and the
         * content sums.
         */
        public int x, y, width, height, marginLeft, marginTop, marginRight, marginBottom;
    }

    /** The pixel sizes a layout pass resolved a child's min, max and own size to. */
    public static final class MinMax {
        public long minWidth, maxWidth, minHeight, maxHeight;
        public int width, height;
    }

    /** Told after each layout pass while position callbacks are on. */
    public interface LayoutRefreshCallback {
        void onLayoutRefresh();
    }

    /** The owner's scroll state and scroll events (onScrollStart, onScrolling, onScrollEnd...). */
    public interface ScrollListener {
        void setDragging(boolean state);

        void setTracking(boolean state);

        void raiseEvent(String eventType);
    }

    /** Told when a layout pass has placed the children. */
    public interface ScrollPositionListener {
        void onLayoutEnd();
    }

    /** A scrolling container's edge events (the script's scrollingEvents): which it wants, and the calls. */
    public interface ScrollEventListener {
        void onReachingBeginning();

        void onReachingEnd();

        void onPull();

        void onPush();

        void onScrollIdle();

        boolean hasReachingBeginning();

        boolean hasReachingEnd();

        boolean hasPull();

        boolean hasPush();
    }

    /** Told the height left to a form's content. */
    public interface HeightListener {
        void onFormHeightChanged(int height);
    }

    public boolean modalContainer, modelContainerChild, marginsValid = true, shouldGroup, childrenRemoved;
    public int layoutFlag;
    private boolean autoGrow, pagingEnabled, paddingInPixel;
    /** The scroll wrapper's state (ViewGroupWrapper): a forced measure, a scroll started, a scroll since the finger went down, the finger down. */
    public boolean forceMeasure, scrollStarted, scrollActive, touchDown;
    /**
     * onLayout reads it, and only bottom gravity in a non-reverse vertical flow has an effect.
     */
    private int contentGravity = Gravity.NO_GRAVITY;
    private LuaWidget owner;
    private LayoutRefreshCallback refreshCallback;
    /**
     * atStart starts true, so no beginning event fires until the content has left the start once.
     */
    private boolean atStart = true, atEnd;
    private boolean touchable = true, draggable;
    private int savedScrollX, savedScrollY;

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // A child added without params gets preferred width and height.
        return new FlexLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params are replaced through generateLayoutParams when a child is added, so
        // every child's params can be cast to FlexLayoutParams.
        return p instanceof FlexLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        FlexLayoutParams params = new FlexLayoutParams(p.width, p.height);
        if (p.width >= 0) {
            params.width = FlexUnits.encode(p.width, FlexUnits.UNIT_PX);
        } else if (p.width == LayoutParams.MATCH_PARENT) {
            params.width = FlexUnits.encode(100, FlexUnits.UNIT_PERCENT);
        }
        if (p.height >= 0) {
            params.height = FlexUnits.encode(p.height, FlexUnits.UNIT_PX);
        }
        return params;
    }

    public void setFlexLayoutMode(int mode) {
        // Mode 0 maps to FLOW_VERTICAL. Any other value is used as the direction itself.
        setLayoutType(mode == 0 ? FLOW_VERTICAL : mode);
    }

    public void setContentGravity(int gravity) {
        contentGravity = gravity;
        requestLayout();
    }

    public void setAutoGrow(boolean grow) {
        autoGrow = grow;
        requestLayout();
    }

    /** A container outside a flex parent gets its flex size as plain layout params. */
    public void applyLayoutParams() {
        // Inside a FlexNativeView parent the flex values drive measuring, so the plain params stay
        // untouched.
        if (flexParams != null && !(getParent() instanceof FlexNativeView)) {
            int width = toLayoutSize(flexParams.width, true);
            int height = toLayoutSize(flexParams.height, false);
            // getContentView builds the wrapper first for a scrollable container, and the
            // wrapper's params receive the sizes.
            ViewGroup.LayoutParams params = getContentView().getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            getContentView().setLayoutParams(params);
        }
    }

    /**
     * Turns a flex size into a plain layout size, with percent relative to the screen. Example: 50
     * percent of a 1080 px wide screen gives 540 for a width, and unset or preferred gives
     * WRAP_CONTENT.
     */
    private int toLayoutSize(long value, boolean horizontal) {
        if (!FlexUnits.isSet(value) || value == FlexUnits.PREFERRED) {
            return LayoutParams.WRAP_CONTENT;
        }
        int full = horizontal ? Resources.getSystem().getDisplayMetrics().widthPixels
                : Resources.getSystem().getDisplayMetrics().heightPixels;
        return (int) FlexUnits.resolve(value, defaultUnit, full);
    }

    public void setVExpand(boolean expand) {
        setExpand(expand, false);
    }

    private void setExpand(boolean expand, boolean horizontal) {
        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
        // FlexLayoutParams are left alone, since a flex parent sizes by the flex values.
        if (params != null && !(params instanceof FlexLayoutParams)) {
            int size = expand ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
            if (horizontal) {
                params.width = size;
            } else {
                params.height = size;
            }
            getContentView().setLayoutParams(params);
        }
    }

    public void setPaddingInPixel(boolean inPixel) {
        paddingInPixel = inPixel;
    }

    /** Padding {left, top, right, bottom}: dp when in pixel, else % of the screen width. */
    public void setPaddings(int[] paddings) {
        int screen = Resources.getSystem().getDisplayMetrics().widthPixels;
        int[] px = new int[4];
        for (int i = 0; i < 4 && i < paddings.length; i++) {
            // Example: on a 1080 px wide screen, a percent padding of 5 gives 54. Integer division
            // drops any fraction, and missing entries stay 0.
            px[i] = paddingInPixel ? Skin.dpToPx(paddings[i]) : screen * paddings[i] / 100;
        }
        setPadding(px[0], px[1], px[2], px[3]);
    }

    // ---- FlexLayoutEngine's view of the content: the space inside the padding ----

    private int innerWidth, innerHeight, contentOffsetY;

    /** The responsive grid places children inside the padding itself; the other layouts get the space within it. */
    private boolean padsItself() {
        return direction == RESPONSIVE_GRID;
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public int getInnerHeight() {
        return innerHeight;
    }

    /**
     * Same as getInnerWidth, because the engine's coordinates start at 0 inside the padding.
     */
    public int getInnerRight() {
        return innerWidth;
    }

    public int getInnerBottom() {
        return innerHeight;
    }

    /** The padding a responsive grid keeps clear; the other layouts are inside the padding already. */
    public Rect getContentPadding() {
        // Null for the other layouts, which already get the space inside the padding.
        return padsItself() ? new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()) : null;
    }

    /** Gaps between a grid's items and rows: no property of this generation sets them. */
    public int getItemSpacing() {
        return 0;
    }

    public int getRowSpacing() {
        return 0;
    }

    /** Frames are worked out while measuring; the children are placed at them in onLayout. */
    public boolean isDeferredLayout() {
        return true;
    }

    /**
     * Example: a frame spec of 0 with inner 300 gives AT_MOST 300, and a negative inner becomes
     * AT_MOST 0. An EXACTLY or AT_MOST frame spec passes through unchanged.
     */
    private static int childSpec(int frameSpec, int inner) {
        if (frameSpec == 0 || MeasureSpec.getMode(frameSpec) == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(Math.max(inner, 0), MeasureSpec.AT_MOST);
        }
        return frameSpec;
    }

    /** Places the child at its frame, inside the padding and below a bottom gravity's offset. */
    public void requestChildLayout(View child) {
        ChildFrame frame = ((FlexLayoutParams) child.getLayoutParams()).frame;
        int dx = padsItself() ? 0 : getPaddingLeft();
        int dy = (padsItself() ? 0 : getPaddingTop()) + contentOffsetY;
        // Example: paddingLeft 16 with frame.x 10 puts the left edge at 26, and a bottom gravity
        // offset of 180 moves the top down by 180.
        child.layout(frame.x + dx, frame.y + dy, frame.x + frame.width + dx, frame.y + frame.height + dy);
    }

    private int parentWidth() {
        // Falls back to the screen width while the parent is missing or not laid out yet (width
        // 0).
        View parent = getParent() instanceof View ? (View) getParent() : null;
        return parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int parentHeight() {
        // availableHeight wins over the parent's height, and the screen height is the last
        // fallback.
        if (availableHeight > 0) {
            return availableHeight;
        }
        View parent = getParent() instanceof View ? (View) getParent() : null;
        return parent != null && parent.getHeight() > 0 ? parent.getHeight()
                : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private boolean usedInToast, measuring, inRecyclerView, stickyHeader;

    /** In a toast the view is as high as its content, whatever height it is offered. */
    public void setUsedInToast(boolean inToast) {
        usedInToast = inToast;
        requestLayout();
    }

    /** While set, the view is only measured (a list row bound off-screen): layout requests stay in it, the parent is not asked. */
    public void setMeasuring(boolean measuring) {
        this.measuring = measuring;
    }

    /** A RecyclerView row: a child's size change re-lays out the row itself; the list is asked only when the row's height changes. */
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    /**
     * A list's sticky section header: drawn by the list but not its child, so nobody lays it out
     * again when its content changes; it re-measures and lays itself out where it is.
     */
    public void setStickyHeader(boolean stickyHeader) {
        this.stickyHeader = stickyHeader;
    }

    @Override
    public void requestLayout() {
        // While measuring, only this view is marked. The request stops here, so the parent is
        // never asked.
        if (measuring) {
            forceLayout();
            return;
        }
        // Example: a row 120 px high that measures 120 again is laid out in place. At 140 the
        // request goes up to the list.
        if ((inRecyclerView && getParent() != null || stickyHeader) && !isInLayout() && isLaidOut()) {
            int height = getHeight();
            forceLayout();
            // Exact current width and unbounded height, so the new height is the content's.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A sticky header is always laid out in place, whatever its new height.
            if (stickyHeader || getMeasuredHeight() == height) {
                layout(getLeft(), getTop(), getRight(), getTop() + getMeasuredHeight());
                invalidate();
                return;
            }
        }
        super.requestLayout();
    }

    public void onOrientationChanged() {
        requestLayout();
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    // ---- scrolling ----

    public void setScrollVertical(boolean vertical) {
        if (vertical) {
            // false leaves the orientation as it is.
            orientation = 2;
        }
    }

    public void setScrollHorizontal(boolean horizontal) {
        if (horizontal) {
            orientation = SCROLL_HORIZONTAL;
        }
    }

    public void setNestedScroll(boolean enabled) {
        // Builds the wrapper first if it does not exist yet. setBounces and the over-scroll
        // setters do the same.
        getScrollContainer().setNestedScrollingEnabled(enabled);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setBounces(boolean bounces) {
        getScrollContainer().setOverScrollMode(bounces ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setAllowHorizontalBounce(boolean bounce) {
        // Applies only when the scroll axis is horizontal. Otherwise the call is ignored.
        if (orientation == SCROLL_HORIZONTAL) {
            setBounces(bounce);
        }
    }

    public void setAllowVerticalBounce(boolean bounce) {
        if (orientation != SCROLL_HORIZONTAL) {
            setBounces(bounce);
        }
    }

    public void setOverScrollX(int mode) {
        if (orientation == SCROLL_HORIZONTAL) {
            getScrollContainer().setOverScrollMode(mode);
        }
    }

    public void setOverScrollY(int mode) {
        if (orientation != SCROLL_HORIZONTAL) {
            getScrollContainer().setOverScrollMode(mode);
        }
    }

    public void setContentMode(int overScrollMode) {
        getScrollContainer().setOverScrollMode(overScrollMode);
    }

    /** Scrolls a ScrollView or HorizontalScrollView wrapper smoothly. */
    private static void smoothScrollTo(ViewGroup scrollView, int x, int y) {
        // Any other wrapper type ignores the call.
        if (scrollView instanceof ScrollView) {
            ((ScrollView) scrollView).smoothScrollTo(x, y);
        } else if (scrollView instanceof HorizontalScrollView) {
            ((HorizontalScrollView) scrollView).smoothScrollTo(x, y);
        }
    }

    public void setPosition(long position) {
        // Scrolls vertically only. The NOT_SET x resolves to 0, so the horizontal offset goes back
        // to the start.
        setContentOffset(FlexUnits.NOT_SET, position, false);
    }

    public void setScrollPositionCallback(boolean enabled, LayoutRefreshCallback callback) {
        // Turning it off drops the callback, so onLayout stops calling it.
        refreshCallback = enabled ? callback : null;
    }

    public boolean attached, settling;
    public Handler handler;
    public int pendingCount;

    /** How many views in this content still wait for a layout pass. */
    public int countPendingLayouts() {
        return countLayoutRequests(this);
    }

    private static int countLayoutRequests(View view) {
        // Example: a view that requested layout, with two children where one also did, gives 2.
        int count = view.isLayoutRequested() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countLayoutRequests(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /** When scrolling stops: with paging on, the content settles on the nearest page; then the idle event. */
    private final Runnable scrollIdle = new Runnable() {
        public void run() {
            if (pagingEnabled && scrollContainer != null) {
                boolean horizontal = orientation == SCROLL_HORIZONTAL;
                int page = horizontal ? scrollContainer.getWidth() : scrollContainer.getHeight();
                int position = horizontal ? scrollContainer.getScrollX() : scrollContainer.getScrollY();
                // Example: a 300 px page at position 430 settles at 300, and at 460 it settles at
                // 600. An exact multiple is left alone.
                if (page > 0 && position % page != 0) {
                    int target = Math.round(position / (float) page) * page;
                    smoothScrollTo(scrollContainer, horizontal ? target : 0, horizontal ? 0 : target);
                }
            }
            if (scrollEventListener != null) {
                scrollEventListener.onScrollIdle();
            }
        }
    };

    /** After each scroll step: edge events when the content arrives at its start or end, idle 100 ms after. */
    private void onContentScrolled(int x, int y) {
        savedScrollX = x;
        savedScrollY = y;
        // A ViewGroupWrapper raises its own scroll events.
        if (owner instanceof ScrollListener && !(scrollContainer instanceof ViewGroupWrapper)) {
            ((ScrollListener) owner).raiseEvent("onScrolling");
        }
        // Each step pushes the idle runnable back by 100 ms, so it only runs once scrolling has
        // paused.
        removeCallbacks(scrollIdle);
        postDelayed(scrollIdle, 100);
        ScrollEventListener listener = scrollEventListener;
        if (listener == null || scrollContainer == null) {
            return;
        }
        boolean horizontal = orientation == SCROLL_HORIZONTAL;
        int position = horizontal ? x : y;
        // Example: a 1000 px content in a 400 px viewport ends at 600, so reaching 600 fires
        // onReachingEnd once, until the content leaves the end again.
        int end = horizontal ? getWidth() - scrollContainer.getWidth() : getHeight() - scrollContainer.getHeight();
        boolean start = position <= 0;
        boolean last = position >= end;
        // Edge events fire only on the step that arrives at an edge, not on every step spent
        // there.
        if (start && !atStart && listener.hasReachingBeginning()) {
            listener.onReachingBeginning();
        }
        if (last && !atEnd && listener.hasReachingEnd()) {
            listener.onReachingEnd();
        }
        atStart = start;
        atEnd = last;
    }

    /** Scrolls the content back to where it was last scrolled to. */
    public void restoreScroll() {
        // Uses the offsets that onContentScrolled last recorded.
        scrollContentTo(savedScrollX, savedScrollY);
    }

    // ---- pull / push to refresh: the texts, skins and icons of the refresh header and footer ----

    private String pullText, releasePullText, pushText, releasePushText, pullIcon, pushIcon;
    private Skin pullSkin, pushSkin;
    private boolean animateIcons;

    public void setPullToRefreshText(String text) {
        pullText = text;
    }

    public void setReleaseToPullRefreshText(String text) {
        releasePullText = text;
    }

    public void setPushToRefreshText(String text) {
        pushText = text;
    }

    public void setReleaseToPushRefreshText(String text) {
        releasePushText = text;
    }

    public void setPullToRefreshSkin(Skin skin) {
        pullSkin = skin;
    }

    public void setPushToRefreshSkin(Skin skin) {
        pushSkin = skin;
    }

    public void setPullToRefreshIcon(String icon) {
        pullIcon = icon;
    }

    public void setPushToRefreshIcon(String icon) {
        pushIcon = icon;
    }

    public void setAnimateIcons(boolean animate) {
        animateIcons = animate;
    }

    // ---- owner, docking, touch ----

    public void setOwner(LuaWidget owner) {
        this.owner = owner;
    }

    /** The owner's scroll events, when it takes them (a FlexContainer does). */
    public ScrollListener getScrollEvents() {
        return owner instanceof ScrollListener ? (ScrollListener) owner : null;
    }

    /** Docked containers stay at the form's top or bottom instead of scrolling with the content. */
    public void setDockedTop(boolean docked) {
        // Only true is recorded. A later false does not clear the state.
        if (docked && stateProvider != null) {
            stateProvider.updateState("dockedTop", Boolean.TRUE);
        }
    }

    public void setDockedBottom(boolean docked) {
        if (docked && stateProvider != null) {
            stateProvider.updateState("dockedBottom", Boolean.TRUE);
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private float touchDownY;

    /** A drag of 60dp or more past the start of the content is a pull, past its end a push (scrollingEvents onPull/onPush). */
    private void checkPullOrPush(MotionEvent event) {
        ScrollEventListener listener = scrollEventListener;
        if (listener == null || scrollContainer == null) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are used, so scrolling the content during the drag does not shift
            // the measured distance.
            touchDownY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getRawY() - touchDownY;
            int threshold = Skin.dpToPx(60);
            // A downward drag of at least Skin.dpToPx(60) while the content is at its top is a
            // pull. An upward one while it is at its bottom is a push, and the listener must ask
            // for the event.
            if (dy >= threshold && scrollContainer.getScrollY() <= 0 && listener.hasPull()) {
                listener.onPull();
            } else if (-dy >= threshold && scrollContainer.getScrollY() >= getHeight() - scrollContainer.getHeight() && listener.hasPush()) {
                listener.onPush();
            }
        }
    }
}
