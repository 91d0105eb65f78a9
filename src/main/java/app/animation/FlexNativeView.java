package app.automation;

import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.content.res.ColorStateList;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlurView;
import com.solvavo.api.ui.ButtonWidgetView;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.ImageWidgetView;
import com.solvavo.api.ui.LabelWidgetView;
import com.solvavo.api.ui.LayoutUtils;
import com.solvavo.api.ui.LineWidgetView;
import com.solvavo.api.ui.ScrollWrapper;
import com.solvavo.api.ui.ScrollableContainer;
import com.solvavo.api.ui.StateListener;
import com.solvavo.api.ui.TabContainer;
import com.solvavo.api.ui.TextAreaWidgetView;
import com.solvavo.api.ui.UiSession;
import com.solvavo.api.ui.WidgetContainer;

public final class Cleanable
extends ViewGroup
implements WidgetContainer, ScrollableContainer, FlexCollapsible, Checkable, FlexParent {
    private Skin enabledStyle = null;
    private Skin focusedStyle = null;
    private Drawable enabledDrawable;
    private Drawable focusedDrawable;
    protected FlexLayoutParams flexParams;
    private SparseArray childOrderMap = new SparseArray();
    SparseArray touchDetectors = new SparseArray();
    SparseArray scaleDetectors = new SparseArray();
    private Rect paddingRect = null;
    protected int direction = 1;
    protected boolean fillWidth;
    protected boolean fillHeight;
    private boolean stylesApplied = false;
    boolean scrollable = false;
    private boolean scrollEnabled = true;
    public boolean childrenChanged;
    long containerSize = FlexValueUtil.DEFAULT;
    private boolean clipEnabled = true;
    private Recalculable layoutListener;
    private String accessibilityLabel;
    private boolean accessibilityHidden = false;
    private BackgroundProvider backgroundProvider;
    private Handler mHandler;
    private int originalLayerType;
    boolean needsMeasure = true;
    boolean policyEnabled = false;
    public BlurView overlayView = null;
    public int overlayState;
    int scrollMode = 0;
    FlexWrapperView scrollContainer = null;
    private int orientation = 1;
    private int savedOrientation = 1;
    private boolean horizontalScrollBar = true;
    private boolean verticalScrollBar = true;
    private boolean scrollBarVisible = false;
    int scrollRequestType;
    int scrollTarget;
    View scrollTargetView;
    private boolean fadingEdgeEnabled = true;
    private int fadingEdgeLength = Skin.dpToPx(12);
    private boolean fadingEdgeLengthSet = false;
    boolean deferScroll = false;
    LinearLayout.LayoutParams containerParams;
    private StateListDrawable stateBackground;
    private int[] margins;
    private int pendingVisibility = 0;
    boolean layoutPending = true;
    private ColorStateList tintList;
    private InputMethodManager inputMethodManager = null;
    boolean keyboardVisible;
    boolean scrolledForKeyboard;
    boolean smoothScroll;
    ContainerListener containerListener;
    long scrollX;
    long scrollY;
    StateListener stateUpdater;
    TouchListener touchHandler;
    int explicitSize = -1;
    boolean pendingRelayout = false;
    private boolean fixedSize = false;
    private boolean fullSize = false;
    private boolean relayoutRequested = false;
    private boolean weightedHeight = false;
    private boolean weightedWidth = false;
    ScrollPolicy scrollPolicy;
    ViewGroup contentRoot = null;
    boolean keyboardListenerAdded = false;
    int previousKeyboardHeight = 0;
    int keyboardOffset = 0;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new KeyboardLayoutListener(this);

    public final void setClipEnabled(boolean on) {
        this.clipEnabled = on;
        this.setClipRecursive(this.clipEnabled);
    }

    public final boolean isClipEnabled() {
        return this.clipEnabled;
    }

    public final void setLayoutListener(Recalculable listener) {
        this.layoutListener = listener;
    }

    public Cleanable(Context context) {
        super(context);
        this.registerPreDrawListener();
        this.setChildrenDrawingOrderEnabled(true);
        this.containerParams = new LinearLayout.LayoutParams(-2, -2);
        // Captured before any change, so applyLayerType can restore it.
        this.originalLayerType = this.getLayerType();
        // The content view is looked up once. cleanup removes the keyboard layout listener from
        // it.
        this.contentRoot = (ViewGroup)KonyMain.getActContext().getWindow().getDecorView().findViewById(16908290);
        this.inputMethodManager = (InputMethodManager)KonyMain.getActContext().getSystemService("input_method");
        this.overlayState = 0;
    }

    /**
     * Layer type 1 is software and 2 is hardware. Any other value restores the type captured in
     * the constructor. An unchanged type is not set again.
     */
    public final void applyLayerType(int src) {
        int target = this.originalLayerType;
        if (src == 1) {
            target = 1;
        } else if (src == 2) {
            target = 2;
        }
        if (target != this.getLayerType()) {
            this.setLayerType(target, null);
        }
    }

    /**
     * Direction 3 maps to modes 0 and 1, and direction 2 to modes 2 and 3, with the odd value for
     * inverse. Other directions leave scrollMode unchanged.
     */
    public final void updateScrollMode(boolean inverse) {
        if (this.direction == 3) {
            this.scrollMode = 0;
            if (inverse) {
                this.scrollMode = 1;
            }
        } else if (this.direction == 2) {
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
    public final void restoreScrollPosition() {
        if (this.scrollable) {
            int offsetX = this.getScrollX();
            int offsetY = this.getScrollY();
            if (this.orientation == 2) {
                int y2;
                if (this.scrollMode == 1) {
                    offsetX = 0;
                    y2 = this.getMeasuredHeight();
                } else {
                    y2 = 0;
                }
                this.scrollContainer.scrollContent(offsetX, y2);
                return;
            }
            if (this.orientation == 1) {
                int x2;
                if (this.scrollMode == 3) {
                    x2 = this.getMeasuredWidth();
                    offsetY = 0;
                } else {
                    x2 = 0;
                }
                this.scrollContainer.scrollContent(x2, offsetY);
            }
        }
    }

    private void registerPreDrawListener() {
        this.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener2(this));
    }

    /**
     * In the scrollable case, clipping is only ever switched off on this view. Enabling it again
     * is left to the FlexWrapperView that holds it.
     */
    final void setClipRecursive(boolean on) {
        if (this.scrollable) {
            if (!on) {
                this.setClipChildren(on);
                this.setClipToPadding(on);
            }
            ViewParent parent = this.getParent();
            if (parent instanceof FlexWrapperView) {
                ((FlexWrapperView)parent).applyClip(on);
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
     * Turning clipping off always reaches the parent. Turning it back on reaches the parent only
     * if no sibling still has clipping off, so one flag never cuts off a sibling that draws
     * outside its bounds.
     */
    private void setParentClip(ViewParent parent, boolean on) {
        boolean siblingsClipped = false;
        boolean checkSiblings = false;
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup)parent;
            if (!on) {
                parentGroup.setClipChildren(on);
                return;
            }
            if (parentGroup instanceof Cleanable) {
                checkSiblings = !((Cleanable)parentGroup).clipEnabled;
            } else if (KonyMain.mSDKVersion > 17 && parentGroup.getClipChildren()) {
                checkSiblings = true;
            }
            if (checkSiblings) {
                // Only re-enable clipping when no sibling still draws outside its bounds.
                for (int i2 = 0; i2 < parentGroup.getChildCount(); ++i2) {
                    View sibling = parentGroup.getChildAt(i2);
                    if (sibling instanceof Cleanable) {
                        if (((Cleanable)sibling).clipEnabled) continue;
                        siblingsClipped = true;
                        break;
                    }
                    if (!(sibling instanceof FlexWrapperView) || ((FlexWrapperView)sibling).getClipChildren()) continue;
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
     * Every call replaces the bounds with a fresh FlexBounds.
     */
    public final void setFlexParams(FlexLayoutParams flexParams) {
        this.flexParams = flexParams;
        this.flexParams.bounds = new FlexBounds();
    }

    public final FlexLayoutParams getFlexParams() {
        return this.flexParams;
    }

    public final void setEnabledStyle(final Skin backgroundDrawable) {
        this.enabledStyle = backgroundDrawable;
        if (backgroundDrawable != null) {
            this.enabledDrawable = backgroundDrawable.createDrawable();
            if (this.enabledDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable)this.enabledDrawable).setForContainer(true);
            }
        } else {
            this.enabledDrawable = null;
        }
    }

    public final void setFocusedStyle(final Skin backgroundDrawable) {
        this.focusedStyle = backgroundDrawable;
        if (backgroundDrawable != null) {
            this.focusedDrawable = backgroundDrawable.createDrawable();
            if (this.focusedDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable)this.focusedDrawable).setForContainer(true);
            }
            // A focused style makes the view focusable. Clearing the style does not undo this.
            this.setFocusable(true);
        } else {
            this.focusedDrawable = null;
        }
    }

    public final void applyBackground() {
        Drawable backgroundDrawable = null;
        // A provided background wins. It makes the view clickable and skips the state list and the
        // tint.
        if (this.backgroundProvider != null) {
            backgroundDrawable = this.backgroundProvider.provideBackground();
        }
        if (backgroundDrawable != null) {
            this.setBackgroundDrawable(backgroundDrawable);
            this.setClickable(true);
            return;
        }
        // The padding goes into the rounded drawables before they are installed, so their path
        // includes it.
        if (this.paddingRect != null && this.focusedDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable)this.focusedDrawable).setPaddingRect(this.paddingRect);
        }
        if (this.paddingRect != null && this.enabledDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable)this.enabledDrawable).setPaddingRect(this.paddingRect);
        }
        if (this.focusedDrawable != null) {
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
            this.setBackgroundDrawable(this.enabledDrawable);
        }
        // The tint runs only when at least one style has a tint. The focused colour defaults to
        // the enabled colour, the enabled colour defaults to 0, and the mode comes from
        // enabledStyle or is SRC_OVER.
        if (this.enabledStyle == null || !this.enabledStyle.hasTint()) {
            if (this.focusedStyle == null || !this.focusedStyle.hasTint()) return;
        }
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
            mode = this.enabledStyle.getBackgroundTintMode();
        }
        if (this.scrollable) {
            // Before the wrapper exists no tint is set. createScrollContainer calls
            // applyBackground again later.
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
        this.childrenChanged = true;
    }

    public final void addChildView(View child) {
        super.addView(child);
        // Marks the layer map stale, so the next measure rebuilds it.
        this.childrenChanged = true;
    }

    /**
     * An index past the end is clamped to append. A negative index is passed on as is.
     */
    public final void addChildAt(View child, int index) {
        if (index > this.getChildCount()) {
            index = this.getChildCount();
        }
        super.addView(child, index);
        this.childrenChanged = true;
    }

    public final void addChildAtWithParams(View child, int index, ViewGroup.LayoutParams params) {
        if (index > this.getChildCount()) {
            index = this.getChildCount();
        }
        super.addView(child, index, params);
        this.childrenChanged = true;
    }

    public final void addChildWithParams(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        this.childrenChanged = true;
        this.getChildCount();
    }

    public final void setVisibilityState(int vis) {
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
        if (!(params instanceof LinearLayout.LayoutParams)) return;
        ((LinearLayout.LayoutParams)params).gravity = newGravity;
        this.setLayoutParams(params);
    }

    /**
     * Maps the i-th draw slot to a child index by walking layers in ascending key order, since
     * SparseArray keeps its keys sorted, and within a layer in insertion order. Example: child 0
     * on layer 1, child 1 on layer 3 and child 2 on layer 1 give the map {1:[0,2], 3:[1]}, so the
     * draw order is 0, 2, 1. An empty map falls back to the default order.
     */
    @Override
    protected final int getChildDrawingOrder(int childCount, int i2) {
        if (this.childOrderMap == null) return super.getChildDrawingOrder(childCount, i2);
        if (this.childOrderMap.size() <= 0) return super.getChildDrawingOrder(childCount, i2);
        int count = 0;
        int hitCount = 0;
        block0 : for (int j2 = 0; j2 < this.childOrderMap.size(); ++j2) {
            int k2 = this.childOrderMap.keyAt(j2);
            SparseIntArray ints = (SparseIntArray)this.childOrderMap.get(k2);
            if (ints == null) continue;
            for (int l2 = 0; l2 < ints.size(); ++l2) {
                if (i2 == count++) {
                    hitCount = ints.get(l2);
                    break block0;
                }
                hitCount = 0;
            }
        }
        return hitCount;
    }

    /**
     * GONE (8) children are not measured, but their last measured size is still recorded. The
     * bounds values are passed as the measure specs.
     */
    public final int[] measureChildBounds(View child, FlexLayoutParams params) {
        if (child.getVisibility() != 8) {
            child.measure(params.bounds.width, params.bounds.height);
        }
        params.width = child.getMeasuredWidth();
        params.height = child.getMeasuredHeight();
        return new int[]{params.width, params.height};
    }

    /**
     * A null child runs this container's own layout callback. A missing callback does nothing.
     */
    public final void layoutChild(View child) {
        if (child == null) {
            if (this.flexParams.layoutCallback == null) return;
        } else {
            FlexLayoutParams params = (FlexLayoutParams)child.getLayoutParams();
            if (params.layoutCallback == null) return;
            params.layoutCallback.doLayout();
            return;
        }
        this.flexParams.layoutCallback.doLayout();
    }

    public final void setOrientationMode(int orientation) {
        this.orientation = orientation;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setScrollOrientation(this.orientation);
    }

    // 9221120237041090560L is the bit pattern of NaN and marks an unset size value.
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;
        if (!this.scrollable) {
            ViewGroup parent = (ViewGroup)this.getParent();
            // Fast path: when nothing forced a new measure and the parent is another Cleanable,
            // the size already stored in flexParams is reused without resolving again.
            if (!this.needsMeasure && parent instanceof Cleanable) {
                this.setMeasuredDimension(this.flexParams.width, this.flexParams.height);
                if (KonyMain.mSDKVersion >= 11) {
                    ViewUtils.setPivotFraction(this, this.flexParams.pivotX, this.flexParams.pivotY);
                }
            } else {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                if (parent instanceof Cleanable) {
                    // 1073741824 is MeasureSpec.EXACTLY. An exact spec from the parent wins over
                    // the flex width or height value.
                    measuredWidth = widthMode == 1073741824 ? width : (int)FlexValueUtil.resolve(this.flexParams.widthValue, this.containerSize, width);
                    measuredHeight = heightMode == 1073741824 ? height : (int)FlexValueUtil.resolve(this.flexParams.heightValue, this.containerSize, height);
                } else {
                    // A top-level container with no width of its own falls back to the configured
                    // "FlexContainerWidth".
                    measuredWidth = this.flexParams.widthValue == 9221120237041090560L ? (int)FlexValueUtil.resolve(ConfigReader.getSizeValue("FlexContainerWidth"), this.containerSize, width) : (int)FlexValueUtil.resolve(this.flexParams.widthValue, this.containerSize, width);
                    if (this.flexParams.heightValue == 9221120237041090560L) {
                        // The configured default height is resolved against the width, not the
                        // height. Only a relayout request on a fixed or weighted container
                        // replaces it with the measured content height.
                        measuredHeight = (int)FlexValueUtil.resolve(ConfigReader.getSizeValue("FlexContainerHeight"), this.containerSize, width);
                        if (this.relayoutRequested && (this.fixedSize || this.weightedHeight || this.weightedWidth)) {
                            this.setMeasuredDimension(measuredWidth, measuredHeight);
                            FlexLayoutStrategy strategy = FlexLayoutStrategy.forMode(this.direction);
                            measuredHeight = strategy.measureContentHeight(this, measuredHeight);
                        }
                    } else if (this.explicitSize != -1) {
                        measuredHeight = (int)FlexValueUtil.resolve(this.flexParams.heightValue, this.containerSize, this.explicitSize);
                    } else if (this.fixedSize) {
                        if (this.flexParams.heightValue != 9221120237041090560L) {
                            long l2 = this.containerSize;
                            long unit = FlexValueUtil.getUnit(this.flexParams.heightValue);
                            // Unit 536870912L, or no unit while containerSize carries it, resolves
                            // against the screen height when fullSize is set, and otherwise
                            // against the configured template height.
                            measuredHeight = unit == 536870912L || unit == 0L && l2 == 536870912L ? (this.fullSize ? (int)FlexValueUtil.resolve(this.flexParams.heightValue, unit, KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels) : (int)FlexValueUtil.resolve(ConfigReader.getSizeValue("SegUITemplateHeight"), this.containerSize, 0)) : (int)FlexValueUtil.resolve(this.flexParams.heightValue, this.containerSize, this.explicitSize);
                        }
                    } else if (!this.weightedHeight && !this.weightedWidth) {
                        measuredHeight = (int)FlexValueUtil.resolve(this.flexParams.heightValue, this.containerSize, width);
                    } else {
                        measuredHeight = (int)FlexValueUtil.resolve(this.flexParams.heightValue, this.containerSize, height);
                    }
                    if (parent instanceof TabContainer) {
                        if (((TabContainer)parent).usesWeight()) {
                            // The weight turns the slot width back into a reference width.
                            // Example: a 300 px slot with weight 0.5 gives 600, and percentages
                            // resolve against 600.
                            int wt = (int)((float)width / ((LinearLayout.LayoutParams)this.getLayoutParams()).weight);
                            if (this.flexParams.widthValue != 9221120237041090560L) {
                                measuredWidth = (int)FlexValueUtil.resolve(this.flexParams.widthValue, this.containerSize, wt);
                            }
                            if (this.flexParams.heightValue != 9221120237041090560L) {
                                measuredHeight = (int)FlexValueUtil.resolve(this.flexParams.heightValue, this.containerSize, wt);
                            }
                        } else {
                            int parentWidth = parent.getMeasuredWidth();
                            measuredWidth = this.flexParams.widthValue == 9221120237041090560L ? (int)FlexValueUtil.resolve(ConfigReader.getSizeValue("FlexContainerWidth"), this.containerSize, parentWidth) : (int)FlexValueUtil.resolve(this.flexParams.widthValue, this.containerSize, parentWidth);
                            measuredHeight = this.flexParams.heightValue == 9221120237041090560L ? (int)FlexValueUtil.resolve(ConfigReader.getSizeValue("FlexContainerHeight"), this.containerSize, parentWidth) : (int)FlexValueUtil.resolve(this.flexParams.heightValue, this.containerSize, parentWidth);
                        }
                        // Orientation 1 on the TabContainer, or fillWidth, forces the full width
                        // given by the parent.
                        if (this.fillWidth || ((TabContainer)parent).getOrientation() == 1) {
                            measuredWidth = width;
                        }
                        if (this.fillHeight && heightMode == 1073741824) {
                            measuredHeight = height;
                        }
                    } else if (this.explicitSize == -1 && !this.fixedSize && heightMode == 1073741824) {
                        measuredHeight = height;
                    }
                    this.flexParams.bounds.x = this.getLeft();
                    this.flexParams.bounds.y = this.getTop();
                    this.flexParams.bounds.height = measuredHeight;
                    this.flexParams.bounds.width = measuredWidth;
                    // Inverse scroll modes (1 and 3) skip this callback here; onLayout runs the
                    // strategy for them instead.
                    if (!this.usesScrollOffset()) {
                        this.layoutChild(null);
                    }
                }
                this.setMeasuredDimension(measuredWidth, measuredHeight);
                if (KonyMain.mSDKVersion >= 11) {
                    ViewUtils.setPivotFraction(this, this.flexParams.pivotX, this.flexParams.pivotY);
                }
            }
        }
        // Any add or remove drops the layer map, so it is rebuilt below with the current child
        // indexes.
        if (this.childOrderMap != null && this.childrenChanged) {
            this.childOrderMap.clear();
            this.childrenChanged = false;
        }
        if (this.childOrderMap != null && this.childOrderMap.size() == 0) {
            // Group child indexes by layer so drawing follows the layer order.
            for (int i2 = 0; i2 < this.getChildCount(); ++i2) {
                View child = this.getChildAt(i2);
                FlexLayoutParams flexParams = (FlexLayoutParams)child.getLayoutParams();
                // Layers of 1 and below, including 0 and negatives, all share layer 1 and keep
                // child order.
                if (flexParams.layer > 1) {
                    SparseIntArray order = (SparseIntArray)this.childOrderMap.get(flexParams.layer);
                    if (order == null) {
                        order = new SparseIntArray();
                    }
                    order.append(order.size(), i2);
                    this.childOrderMap.put(flexParams.layer, order);
                    continue;
                }
                SparseIntArray order = (SparseIntArray)this.childOrderMap.get(1);
                if (order == null) {
                    order = new SparseIntArray();
                }
                order.append(order.size(), i2);
                this.childOrderMap.put(1, order);
            }
        }
        // This condition reduces to "scrollable || needsMeasure". A non-scrollable container that
        // reused its cached size above does not re-prepare its children.
        if (!(!this.scrollable && this.needsMeasure || this.scrollable)) return;
        FlexLayoutStrategy strategy = FlexLayoutStrategy.forMode(this.direction);
        strategy.prepareChildren(this);
        if (!this.scrollable) return;
        this.measureContent();
    }

    /**
     * Content size of a scrollable container. A set fixedWidth and fixedHeight resolve against the
     * parent. Otherwise direction 2 adds horizontal spans, direction 3 adds vertical spans, and
     * the other directions take the farthest right and bottom edges.
     */
    private void measureContent() {
        int totalWidth = 0;
        int totalHeight = 0;
        if (this.flexParams.fixedWidth != 9221120237041090560L && this.flexParams.fixedHeight != 9221120237041090560L) {
            ViewGroup parent = (ViewGroup)this.getParent();
            int width = (int)FlexValueUtil.resolve(this.flexParams.fixedWidth, this.containerSize, parent.getMeasuredWidth());
            int height = (int)FlexValueUtil.resolve(this.flexParams.fixedHeight, this.containerSize, parent.getMeasuredHeight());
            this.setMeasuredDimension(width, height);
            if (this.stateUpdater != null) {
                this.stateUpdater.updateState(FlexStateKeys.CONTENT_WIDTH, width);
                this.stateUpdater.updateState(FlexStateKeys.CONTENT_HEIGHT, height);
            }
            return;
        }
        for (int i2 = 0; i2 < this.getChildCount(); ++i2) {
            View view = this.getChildAt(i2);
            FlexLayoutParams params = (FlexLayoutParams)view.getLayoutParams();
            // Children without params or bounds, and GONE children (8), do not count toward the
            // content size.
            if (params == null || params.bounds == null || view.getVisibility() == 8) continue;
            int itemRight = params.bounds.x + params.bounds.width;
            int itemBottom = params.bounds.y + params.bounds.height;
            switch (this.orientation) {
                case 1: {
                    switch (this.direction) {
                        case 1:
                        case 3: {
                            if (itemRight > totalWidth) {
                                totalWidth = itemRight;
                            }
                            break;
                        }
                        case 2: {
                            // Example: two children 100 px wide with 10 px margins on each side
                            // give 120 + 120 = 240. A zero or negative span adds nothing.
                            int span = params.bounds.leftMargin + params.bounds.width + params.bounds.rightMargin;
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
                        case 1:
                        case 2: {
                            if (itemBottom > totalHeight) {
                                totalHeight = itemBottom;
                            }
                            break;
                        }
                        case 3: {
                            int span = params.bounds.topMargin + params.bounds.height + params.bounds.bottomMargin;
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
                case 3:
                case 4: {
                    switch (this.direction) {
                        case 1: {
                            if (itemRight > totalWidth) {
                                totalWidth = itemRight;
                            }
                            if (itemBottom > totalHeight) {
                                totalHeight = itemBottom;
                            }
                            break;
                        }
                        case 2: {
                            int span = params.bounds.leftMargin + params.bounds.width + params.bounds.rightMargin;
                            if (span > 0) {
                                totalWidth += span;
                            }
                            if (itemBottom > totalHeight) {
                                totalHeight = itemBottom;
                            }
                            break;
                        }
                        case 3: {
                            if (itemRight > totalWidth) {
                                totalWidth = itemRight;
                            }
                            int span = params.bounds.topMargin + params.bounds.height + params.bounds.bottomMargin;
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
        if (this.stateUpdater == null) return;
        this.stateUpdater.updateState(FlexStateKeys.CONTENT_WIDTH, totalWidth);
        this.stateUpdater.updateState(FlexStateKeys.CONTENT_HEIGHT, totalHeight);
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
    protected final void onLayout(boolean changed, int l2, int t2, int r2, int b2) {
        if (!this.scrollable) {
            if (this.scrollMode == 1) {
                FlexLayoutStrategy strategy = FlexLayoutStrategy.forMode(this.direction);
                strategy.applyChildrenLayout(this);
            } else if (this.scrollMode == 3) {
                FlexLayoutStrategy strategy = FlexLayoutStrategy.forMode(this.direction);
                strategy.applyChildrenMeasure(this);
            }
        }
        int childCount = this.getChildCount();
        for (int i2 = 0; i2 < childCount; ++i2) {
            View child = this.getChildAt(i2);
            if (child.getVisibility() == 8) continue;
            FlexLayoutParams params = (FlexLayoutParams)child.getLayoutParams();
            // Children are placed from the bounds computed during measure. GONE (8) children are
            // skipped.
            child.layout(params.bounds.x, params.bounds.y, params.bounds.x + params.bounds.width, params.bounds.y + params.bounds.height);
            if (KonyMain.mSDKVersion < 11) continue;
            ViewUtils.setPivotFraction(child, params.pivotX, params.pivotY);
        }
        if (this.layoutListener != null) {
            this.layoutListener.recalculate();
        }
        this.layoutPending = false;
        if (this.overlayView != null) {
            this.overlayView.drawing = false;
            // The overlay always covers the whole container.
            this.overlayView.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }

    private void disableDrawingCache(ViewGroup group) {
        group.setDrawingCacheEnabled(false);
        for (int i2 = 0; i2 < group.getChildCount(); ++i2) {
            View current = group.getChildAt(i2);
            if (current instanceof ViewGroup) {
                this.disableDrawingCache((ViewGroup)current);
                continue;
            }
            if (current instanceof BlurView) continue;
            current.setDrawingCacheEnabled(false);
        }
    }

    private static boolean isCacheable(View current) {
        if (current instanceof ImageWidgetView) return true;
        if (current instanceof LabelWidgetView) return true;
        if (current instanceof TextAreaWidgetView) return true;
        if (current instanceof ButtonWidgetView) return true;
        if (current instanceof TabContainer) return true;
        if (current instanceof LineWidgetView) return true;
        return false;
    }

    private void enableDrawingCache(ViewGroup group) {
        if (Cleanable.isCacheable(group)) {
            group.setDrawingCacheEnabled(true);
        }
        for (int i2 = 0; i2 < group.getChildCount(); ++i2) {
            View current = group.getChildAt(i2);
            if (current instanceof ViewGroup) {
                // Nested ViewGroups keep their caches off. Only direct leaf children of a
                // cacheable type are enabled.
                this.disableDrawingCache((ViewGroup)current);
                continue;
            }
            if (!Cleanable.isCacheable(current)) continue;
            current.setDrawingCacheEnabled(true);
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas2) {
        // A non-scrollable container clips its children to the rounded background path, taken from
        // the current state when the background is a state list. If clipPath throws, the clip
        // falls back to the bounds rectangle.
        if (this.clipEnabled && !this.scrollable) {
            Drawable background = this.getBackground();
            if (background != null && background instanceof StateListDrawable) {
                background = background.getCurrent();
            }
            if (background != null && background instanceof RoundedDrawable) {
                Path path = ((RoundedDrawable)background).getPath();
                try {
                    canvas2.clipPath(path);
                }
                catch (Exception exc) {
                    Rect rect = new Rect(0, 0, this.flexParams.bounds.width, this.flexParams.bounds.height);
                    canvas2.clipRect(rect);
                }
            } else {
                Rect rect = new Rect(0, 0, this.flexParams.bounds.width, this.flexParams.bounds.height);
                canvas2.clipRect(rect);
            }
        }
        // While a blur overlay is present, the drawing caches are turned off during the draw, so
        // children render live. Only the cacheable widget types get them back afterwards.
        if (this.overlayView != null) {
            this.disableDrawingCache(this);
            if (this.overlayState == 1) {
                this.overlayView.drawing = false;
                this.overlayState = 0;
            }
        }
        super.dispatchDraw(canvas2);
        if (this.overlayView == null) return;
        this.enableDrawingCache(this);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        int detectorSize = this.touchDetectors.size();
        int scaleSize = this.scaleDetectors.size();
        // The detectors only observe events. They never change whether the event is intercepted.
        // Scrollable containers skip the handler and the detectors.
        if (!this.scrollable && this.touchHandler != null) {
            this.touchHandler.onInterceptTouch(event);
        }
        if (this.scrollable) return result;
        if (detectorSize <= 0) {
            if (scaleSize <= 0) return result;
        }
        for (int i2 = 0; i2 < detectorSize; ++i2) {
            SparseArray gestureDetectors = (SparseArray)this.touchDetectors.valueAt(i2);
            for (int j2 = 0; j2 < gestureDetectors.size(); ++j2) {
                GestureDetector current = (GestureDetector)gestureDetectors.valueAt(j2);
                current.onTouchEvent(event);
            }
        }
        for (int i2 = 0; i2 < scaleSize; ++i2) {
            SparseArray scaleDetectors = (SparseArray)this.scaleDetectors.valueAt(i2);
            for (int j2 = 0; j2 < scaleDetectors.size(); ++j2) {
                ScaleGestureDetector current = (ScaleGestureDetector)scaleDetectors.valueAt(j2);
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
        if (Build.VERSION.SDK_INT >= 24) {
            if (action == null) return super.post(action);
            if (!this.isAttachedToWindow()) {
                this.mHandler = new Handler();
                return this.mHandler.post(action);
            }
        }
        return super.post(action);
    }

    public final void setFillWidth(boolean value) {
        this.fillWidth = true;
    }

    public final void setFillHeight(boolean value) {
        this.fillHeight = true;
    }

    /**
     * Width 0 with a weight lets LinearLayout share the space by weight. A scrollable container
     * puts these on the wrapper's params. Either way the current params must be LinearLayout ones.
     */
    public final void setWeight(float weight) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) return;
        if (this.scrollable) {
            this.containerParams.width = 0;
            this.containerParams.weight = weight;
            return;
        }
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
        this.applyBackground();
        this.stylesApplied = true;
    }

    /**
     * Expects four values in the order left, top, right, bottom. They are kept for setMinHeight.
     */
    public final void setMargins2(int[] margins) {
        this.margins = margins;
        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];
        if (this.scrollable) {
            this.containerParams.setMargins(left, top, right, bottom);
            if (this.scrollContainer == null) return;
            this.scrollContainer.setLayoutParams(this.containerParams);
            return;
        }
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) return;
        ((ViewGroup.MarginLayoutParams)params).setMargins(left, top, right, bottom);
        this.setLayoutParams(params);
    }

    /**
     * Expects four values in the order left, top, right, bottom. They are read by applyBackground.
     */
    public final void setPaddingRect(int[] padding) {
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
    public final void cleanup() {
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
        if (this.scrollContainer != null) {
            this.scrollContainer.removeAllViews();
        }
        if (this.contentRoot != null && this.contentRoot.getViewTreeObserver().isAlive()) {
            this.contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
            this.contentRoot = null;
        }
        if (this.inputMethodManager != null) {
            this.inputMethodManager = null;
        }
        this.scrollTargetView = null;
        this.scrollContainer = null;
        this.removeAllViews();
    }

    public final View getScrollRoot() {
        ViewGroup root = this;
        if (!this.scrollable) return root;
        root = this.createScrollContainer();
        return root;
    }

    /**
     * Rebuilds both drawables from the stored styles before installing them again.
     */
    public final void refreshStyles() {
        this.setEnabledStyle(this.enabledStyle);
        this.setFocusedStyle(this.focusedStyle);
        this.applyBackground();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled container consumes touch and key events, so they reach neither its children
        // nor its ancestors.
        if (!this.isEnabled()) {
            return true;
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

    public final void setDirection(int _direction) {
        this.direction = _direction;
    }

    public final int getDirection() {
        return this.direction;
    }

    public final void setHorizontalScrollBar(boolean enabled) {
        this.horizontalScrollBar = enabled;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setHorizontalScrollBarEnabled(this.horizontalScrollBar);
    }

    public final void setVerticalScrollBar(boolean enabled) {
        this.verticalScrollBar = enabled;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setVerticalScrollBarEnabled(this.verticalScrollBar);
    }

    public final void setScrollBarVisible(boolean isVisible) {
        this.scrollBarVisible = isVisible;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setScrollBarVisible(this.scrollBarVisible);
    }

    private void scrollToChild(ScrollWrapper scrollViewGroup, View child) {
        if (child == null) {
            return;
        }
        int x2 = child.getLeft();
        int y2 = child.getTop();
        if (scrollViewGroup == null || this.scrollContainer == null) return;
        if (this.deferScroll && this.smoothScroll) {
            scrollViewGroup.smoothScrollTo(x2, y2);
        } else if (this.smoothScroll) {
            scrollViewGroup.smoothScrollTo(x2, y2);
        } else {
            scrollViewGroup.scrollTo(x2, y2);
        }
        this.scrollRequestType = 0;
    }

    public final void scrollToView(View child, boolean smooth) {
        // The request type and target are stored before the wrapper check, so a request made
        // before the wrapper exists stays recorded.
        this.scrollRequestType = 3;
        this.scrollTargetView = child;
        this.smoothScroll = smooth;
        if (this.scrollContainer == null) {
            return;
        }
        ScrollWrapper scrollViewGroup = this.scrollContainer;
        if (!this.deferScroll) {
            this.scrollToChild(scrollViewGroup, child);
            return;
        }
        // With deferScroll, the scroll waits on the wrapper's message queue and so runs after the
        // current pass.
        scrollViewGroup.post(new DelayedItemUpdate(this, scrollViewGroup, child));
    }

    /**
     * Scrolls to (0,0). With orientation 3, index 1 keeps the current y and index 2 keeps the
     * current x.
     */
    private void applyScrollIndex(ScrollWrapper scrollViewGroup, int index) {
        int x2 = 0;
        int y2 = 0;
        if (scrollViewGroup == null || this.scrollContainer == null) return;
        if (this.orientation == 3) {
            if (index == 1) {
                y2 = scrollViewGroup.getScrollY();
            } else if (index == 2) {
                x2 = scrollViewGroup.getScrollX();
            }
        }
        if (this.deferScroll) {
            scrollViewGroup.smoothScrollTo(x2, y2);
            this.scrollRequestType = 0;
            return;
        }
        scrollViewGroup.scrollTo(x2, y2);
    }

    public final void scrollToIndex(int index) {
        this.scrollRequestType = 1;
        this.scrollTarget = index;
        if (this.scrollContainer == null) {
            return;
        }
        ScrollWrapper scrollViewGroup = this.scrollContainer;
        if (!this.deferScroll) {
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
    private void applyScrollEdge(ScrollWrapper scrollViewGroup, int index) {
        int x2 = 0;
        int y2 = 0;
        if (scrollViewGroup == null || scrollViewGroup.getChildCount() == 0 || this.scrollContainer == null) {
            return;
        }
        int hakMaxX = scrollViewGroup.getChildAt(0).getMeasuredWidth();
        int hakMaxY = scrollViewGroup.getChildAt(0).getMeasuredHeight();
        // Example: scrollX 400 plus a 320 px viewport is 720. This equals a content width of 720,
        // so the view is at the right edge.
        int scrWidth = scrollViewGroup.getScrollX() + scrollViewGroup.getMeasuredWidth();
        int scrHeight = scrollViewGroup.getScrollY() + scrollViewGroup.getMeasuredHeight();
        if (this.orientation == 1 || this.orientation == 4) {
            if (scrWidth == hakMaxX) return;
            x2 = hakMaxX;
        } else if (this.orientation == 2) {
            if (scrHeight == hakMaxY) return;
            y2 = hakMaxY;
        } else if (this.orientation == 3) {
            if (index == 1) {
                if (scrWidth == hakMaxX) return;
                x2 = hakMaxX;
                y2 = scrollViewGroup.getScrollY();
            } else if (index == 2) {
                if (scrHeight == hakMaxY) return;
                y2 = hakMaxY;
                x2 = scrollViewGroup.getScrollX();
            } else if (index == 3) {
                if (scrWidth == hakMaxX) {
                    if (scrHeight == hakMaxY) return;
                }
                x2 = hakMaxX;
                y2 = hakMaxY;
            }
        }
        if (this.deferScroll) {
            scrollViewGroup.smoothScrollTo(x2, y2);
            this.scrollRequestType = 0;
            return;
        }
        scrollViewGroup.scrollTo(x2, y2);
    }

    public final void scrollToEdge(int index) {
        this.scrollRequestType = 2;
        this.scrollTarget = index;
        if (this.scrollContainer == null) {
            return;
        }
        ScrollWrapper scrollViewGroup = this.scrollContainer;
        if (!this.deferScroll) {
            this.applyScrollEdge(scrollViewGroup, index);
            return;
        }
        scrollViewGroup.post(new ImmediateIndexUpdate(this, scrollViewGroup, index));
    }

    public final void setFadingEdgeEnabled(boolean isFadingEdgeEnabled) {
        this.fadingEdgeEnabled = isFadingEdgeEnabled;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setHorizontalFadingEdgeEnabled(isFadingEdgeEnabled);
        this.scrollContainer.setVerticalFadingEdgeEnabled(isFadingEdgeEnabled);
    }

    public final void setFadingEdgeSize(int length) {
        this.fadingEdgeLength = Skin.dpToPx(length);
        this.fadingEdgeLengthSet = true;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
    }

    public final void scrollToOffset(long x2, long y2, boolean smooth) {
        this.scrollRequestType = 4;
        this.scrollX = x2;
        this.scrollY = y2;
        if (this.scrollContainer == null) return;
        // Offsets resolve against the wrapper's viewport size, so relative values scale with the
        // visible area.
        int pixelX = (int)FlexValueUtil.resolve(x2, this.containerSize, this.scrollContainer.getMeasuredWidth());
        int pixelY = (int)FlexValueUtil.resolve(y2, this.containerSize, this.scrollContainer.getMeasuredHeight());
        if (smooth) {
            this.scrollContainer.smoothScrollTo(pixelX, pixelY);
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
            if (this.scrollContainer == null) return;
            this.scrollContainer.setScrollOrientation(this.orientation);
            return;
        }
        // Re-enabling restores the saved orientation and replaces any orientation set while
        // scrolling was off.
        this.orientation = this.savedOrientation;
        if (this.scrollContainer == null) return;
        this.scrollContainer.setScrollOrientation(this.orientation);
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
            return ((FlexLayoutParams)this.getLayoutParams()).bounds.width;
        }
        return this.getMeasuredWidth();
    }

    public final int getLayoutWidth() {
        if (this.scrollable && this.scrollContainer != null && this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0) {
            return ((FlexLayoutParams)this.getLayoutParams()).bounds.width;
        }
        return this.getMeasuredWidth();
    }

    public final int getBottomEdge() {
        return this.getMeasuredHeight();
    }

    public final boolean usesScrollOffset() {
        boolean scrolled = false;
        if (this.scrollMode != 1) {
            if (this.scrollMode != 3) return scrolled;
        }
        scrolled = true;
        return scrolled;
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
            localHeight = LayoutUtils.adjustForMargins(height, this.margins);
        }
        if (this.getMeasuredHeight() >= localHeight) {
            return;
        }
        this.setMinimumHeight(localHeight);
        if (!(this.getLayoutParams() instanceof LinearLayout.LayoutParams)) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.getLayoutParams();
        params.height = localHeight;
        this.setLayoutParams(params);
    }

    public final void setContainerListener(ContainerListener listener) {
        this.containerListener = listener;
    }

    public final void setOrientation(int orientation) {
    }

    public final ViewGroup getContainerView() {
        return this;
    }

    /**
     * Returns the existing wrapper when there is one. Setters called earlier only stored their
     * values, so they are all applied here, and this view is added to the wrapper last.
     */
    public final ViewGroup createScrollContainer() {
        if (this.scrollContainer != null) {
            return this.scrollContainer;
        }
        this.scrollContainer = new FlexWrapperView(this, KonyMain.getActContext());
        this.scrollContainer.setId(333);
        this.scrollContainer.setScrollContainer(true);
        this.scrollContainer.setVisibility(this.pendingVisibility);
        // Calling it again pushes the stored label onto the wrapper, which did not exist before.
        if (this.accessibilityLabel != null) {
            this.setAccessibilityLabel(this.accessibilityLabel, this.accessibilityHidden);
        }
        // ImportantForAccessibility 2 is "no" and 4 is "no, hide descendants". The wrapper copies
        // this view's setting.
        if (KonyMain.mSDKVersion >= 16 && this.getImportantForAccessibility() == 2) {
            this.scrollContainer.setImportantForAccessibility(2);
            if (this.accessibilityHidden) {
                this.scrollContainer.setImportantForAccessibility(4);
            }
        }
        if (this.horizontalScrollBar) {
            this.scrollContainer.setHorizontalScrollBarEnabled(true);
        }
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
        if (this.fadingEdgeLengthSet) {
            this.scrollContainer.setFadingEdgeLength(this.fadingEdgeLength);
        }
        // This moves the background and tint from this view onto the new wrapper.
        this.applyBackground();
        this.scrollContainer.setScrollBarVisible(this.scrollBarVisible);
        this.scrollContainer.setScrollOrientation(this.orientation);
        this.scrollContainer.setLayoutParams(this.containerParams);
        this.scrollContainer.addView(this);
        return this.scrollContainer;
    }

    public final void scrollToStartIndex() {
        this.scrollToIndex(2);
    }

    public final void scrollToEndIndex() {
        this.scrollToEdge(2);
    }

    public final void scrollContainerTo(int x2, int y2) {
        if (this.scrollContainer == null) return;
        this.scrollContainer.scrollTo(x2, y2);
    }

    public final void setStateUpdater(StateListener updater) {
        this.stateUpdater = updater;
    }

    public final void setContainerSize(long size) {
        this.containerSize = size;
    }

    public final long getFrameTime() {
        return this.containerSize;
    }

    /**
     * Detectors are grouped by key w2. Each group is a SparseArray keyed by its size at insertion
     * time.
     */
    public final void addGestureDetector(GestureDetector detector, int w2) {
        SparseArray detectors;
        if (this.touchDetectors.indexOfKey(w2) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray)this.touchDetectors.get(w2);
        }
        detectors.put(detectors.size(), detector);
        this.touchDetectors.put(w2, detectors);
    }

    public final void removeGestureDetector(GestureDetector detector, int w2) {
        SparseArray detectors = (SparseArray)this.touchDetectors.get(w2);
        if (detectors == null) return;
        int index = detectors.indexOfValue(detector);
        detectors.remove(detectors.keyAt(index));
        // An emptied group is dropped, so the size check in onInterceptTouchEvent stays
        // meaningful.
        if (detectors.size() != 0) return;
        this.touchDetectors.remove(w2);
    }

    public final void setScrollable(boolean value) {
        this.scrollable = value;
    }

    public final void addScaleDetector(ScaleGestureDetector detector, int w2) {
        SparseArray detectors;
        if (this.scaleDetectors.indexOfKey(w2) < 0) {
            detectors = new SparseArray();
        } else {
            detectors = (SparseArray)this.scaleDetectors.get(w2);
        }
        detectors.put(detectors.size(), detector);
        this.scaleDetectors.put(w2, detectors);
    }

    public final void removeScaleDetector(ScaleGestureDetector detector, int w2) {
        SparseArray detectors = (SparseArray)this.scaleDetectors.get(w2);
        if (detectors == null) return;
        int index = detectors.indexOfValue(detector);
        detectors.remove(detectors.keyAt(index));
        if (detectors.size() != 0) return;
        this.scaleDetectors.remove(w2);
    }

    public final long getFlexContainerWidth() {
        return ConfigReader.getSizeValue("FlexContainerWidth");
    }

    public final long getFlexContainerHeight() {
        return ConfigReader.getSizeValue("FlexContainerHeight");
    }

    public final void setTouchHandler(TouchListener handler) {
        this.touchHandler = handler;
    }

    public final void markFixedSize(boolean value) {
        this.fixedSize = true;
    }

    public final void markFullSize(boolean value) {
        this.fullSize = true;
    }

    public final void setExplicitSize(int value) {
        this.explicitSize = value;
    }

    public final boolean isRelayoutRequested() {
        return this.relayoutRequested;
    }

    public final void requestRelayout(boolean value) {
        this.relayoutRequested = true;
    }

    public final void markWeightedHeight(boolean value) {
        this.weightedHeight = true;
    }

    public final void markWeightedWidth(boolean value) {
        this.weightedWidth = true;
    }

    public final void setAccessibilityLabel(String label, boolean hide) {
        this.accessibilityLabel = label;
        this.accessibilityHidden = hide;
        if (KonyMain.mSDKVersion <= 3) return;
        if (this.accessibilityLabel != null) {
            if (this.scrollable) {
                if (this.scrollContainer != null) {
                    this.scrollContainer.setContentDescription(this.accessibilityLabel);
                }
            } else {
                this.setContentDescription(this.accessibilityLabel);
            }
            if (KonyMain.mSDKVersion >= 16) {
                if (this.scrollable) {
                    if (this.scrollContainer != null) {
                        this.scrollContainer.setImportantForAccessibility(1);
                    }
                } else {
                    this.setImportantForAccessibility(1);
                }
            }
            if (KonyMain.mSDKVersion < 16) {
                if (!this.scrollable) {
                    this.setFocusable(true);
                    return;
                }
                if (this.scrollContainer == null) return;
                this.scrollContainer.setFocusable(true);
            }
        } else {
            if (KonyMain.mSDKVersion >= 16) {
                if (this.scrollable) {
                    if (this.scrollContainer != null) {
                        this.scrollContainer.setImportantForAccessibility(2);
                        if (this.accessibilityHidden) {
                            this.scrollContainer.setImportantForAccessibility(4);
                        }
                    }
                } else {
                    this.setImportantForAccessibility(2);
                    if (this.accessibilityHidden) {
                        this.setImportantForAccessibility(4);
                    }
                }
                if (KonyMain.mSDKVersion < 16) {
                    if (!this.scrollable) {
                        this.setFocusable(false);
                        return;
                    }
                    if (this.scrollContainer == null) return;
                    this.scrollContainer.setFocusable(false);
                }
            } else {
                if (this.scrollable) {
                    if (this.scrollContainer != null) {
                        this.scrollContainer.setContentDescription("");
                    }
                } else {
                    this.setContentDescription("");
                }
                if (KonyMain.mSDKVersion >= 16) return;
                if (this.scrollable) {
                    if (this.scrollContainer == null) return;
                    this.scrollContainer.setFocusable(false);
                    return;
                }
                this.setFocusable(false);
            }
        }
    }

    public final void setBackgroundProvider(BackgroundProvider provider) {
        this.backgroundProvider = provider;
    }

    public final void setScrollPolicy(boolean policyState, ScrollPolicy policy) {
        this.policyEnabled = policyState;
        this.scrollPolicy = policy;
    }

    /**
     * The blur radius is a quarter of the progress. Example: 40 gives 10. An existing overlay is
     * removed first, so blurViewCount stays balanced.
     */
    public final void setOverlayFraction(float progress) {
        if (this.overlayView != null) {
            this.removeView(this.overlayView);
            UiSession.getInstance().blurViewCount--;
        }
        this.overlayView = new BlurView(KonyMain.getActContext());
        this.overlayView.setBlurRadius(progress / 4.0f);
        this.overlayView.setBlurTarget(this);
        FlexLayoutParams params = new FlexLayoutParams(0, 0);
        // The highest layer draws the overlay above every other child. Clearing the map forces a
        // rebuild.
        params.layer = Integer.MAX_VALUE;
        this.overlayView.setLayoutParams(params);
        this.addView(this.overlayView);
        this.childOrderMap.clear();
        ++UiSession.getInstance().blurViewCount;
    }

    public final void removeOverlay() {
        // The count is decremented only when an overlay was actually present.
        if (this.overlayView == null) return;
        this.removeView(this.overlayView);
        this.overlayView = null;
        this.childOrderMap.clear();
        --UiSession.getInstance().blurViewCount;
    }

    static int resetScrollRequest(Cleanable container, int value) {
        container.scrollRequestType = 0;
        return 0;
    }

    static void applyParentClip(Cleanable container, ViewParent parent, boolean on) {
        container.setParentClip(parent, on);
    }

    // Height of the content root hidden below the visible window frame, such as by a soft keyboard.
    static int getKeyboardHeight(Cleanable container) {
        int height = container.contentRoot.getHeight();
        Rect rect = new Rect();
        View decorView = KonyMain.getActContext().getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Example: a 1920 px content root with a visible frame ending at 1200 gives 720.
        return height - rect.bottom;
    }

    static void runScrollToChild(Cleanable container, ScrollWrapper scrollViewGroup, View child) {
        container.scrollToChild(scrollViewGroup, child);
    }

    static void runScrollToIndex(Cleanable container, ScrollWrapper scrollViewGroup, int index) {
        container.applyScrollIndex(scrollViewGroup, index);
    }

    static void runScrollToEdge(Cleanable container, ScrollWrapper scrollViewGroup, int index) {
        container.applyScrollEdge(scrollViewGroup, index);
    }
}
