package app.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.WidgetState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.layout.PreDrawListener;
import app.layout.ViewGroupWrapper;

/**
 * The native view of a FlexContainer and of a form's content: a ViewGroup that places each child
 * from its FlexLayoutParams (left/top/right/bottom/centerX/centerY, width/height with min/max),
 * either freely (layout type 1), in a row (2), in a column (3) or on a 12-column grid (4): the
 * FlexLayoutEngine rule for the type works out each child's frame. A scrolling container is
 * wrapped in a ScrollView / HorizontalScrollView, which getContentView returns.
 */
public class FlexNativeView extends ViewGroup implements LayoutContainer {
    public static final int FREE_FORM = 1;
    public static final int FLOW_HORIZONTAL = 2;
    public static final int FLOW_VERTICAL = 3;
    /** A 12-column grid of rows (FlexContainer layoutType 4), which applies the padding itself. */
    public static final int RESPONSIVE_GRID = 4;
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

        public static long encode(double value, long unit) {
            return ((long) Float.floatToIntBits((float) value) << 32) | (unit & UNIT_MASK);
        }

        /** A value in a unit: a flag above, or an animation's DimensionValue code (2 dp, 3 %, 4 px). */
        public static long fromValue(Double value, long unit) {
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
            if (s.equals("preferred")) {
                return PREFERRED;
            }
            long unit = UNIT_DEFAULT;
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
            return properties != null ? parse((Object) properties.getProperty(key)) : NOT_SET;
        }

        public static boolean isSet(long value) {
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
            if (value == PREFERRED) {
                return -2f;
            }
            if (value == NOT_SET) {
                return 0f;
            }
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
        public long left = FlexUnits.NOT_SET, top = FlexUnits.NOT_SET, right = FlexUnits.NOT_SET,
                bottom = FlexUnits.NOT_SET, centerX = FlexUnits.NOT_SET, centerY = FlexUnits.NOT_SET;
        public long width = FlexUnits.PREFERRED, height = FlexUnits.PREFERRED;
        public long minWidth = FlexUnits.NOT_SET, maxWidth = FlexUnits.NOT_SET,
                minHeight = FlexUnits.NOT_SET, maxHeight = FlexUnits.NOT_SET;
        public long contentWidth = FlexUnits.NOT_SET, contentHeight = FlexUnits.NOT_SET;
        /** Flex margins, as flex values: a responsive grid clears them. */
        public long marginLeft = FlexUnits.NOT_SET, marginTop = FlexUnits.NOT_SET,
                marginRight = FlexUnits.NOT_SET, marginBottom = FlexUnits.NOT_SET;
        /** A responsive-grid child's columns (of 12) and offset columns, per orientation. */
        public int spanPortrait = 12, spanLandscape = 12, heightPortrait, heightLandscape;
        public float zIndex = 1f;
        /** Where the last layout pass put the child; made again by each pass. */
        public Frame2 frame = new Frame2();
        /** The sizes min/max resolved to (set by a pass that asks for them), and the resolved edges when kept. */
        public MinMax minMax;
        public FlexLayoutParams resolved;
        /** Told when a list item has been laid out. */
        public app.automation.Layoutable layoutCallback;

        public FlexLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** A child's frame in the content: position, size (a MeasureSpec until the child is measured) and the gaps a flow leaves around it. */
    public static final class Frame2 {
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
        void isDragging(boolean state);

        void isTracking(boolean state);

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

    private int layoutType = FREE_FORM;
    private int scrollDirection = 2;
    private boolean scrollContainer, scrollEnabled = true, reverseLayout, autoGrow, pagingEnabled, paddingInPixel;
    private long defaultUnit = FlexUnits.UNIT_DEFAULT;
    private FlexLayoutParams ownParams;
    private ViewGroup scrollView;
    /** The scroll wrapper's state (ViewGroupWrapper): a forced measure, a scroll started, a scroll since the finger went down, the finger down. */
    public boolean forceMeasure, scrollStarted, scrollActive, touchDown;
    private Skin skin, focusSkin;
    private RippleSkin rippleSkin;
    private int contentGravity = Gravity.NO_GRAVITY;
    private LuaWidget owner;
    public WidgetState stateProvider;
    private ScrollPositionListener positionListener;
    private LayoutRefreshCallback refreshCallback;
    private ScrollEventListener scrollEventListener;
    private boolean atStart = true, atEnd;
    public DragEventListener dragListener;
    private boolean touchable = true, draggable;
    public final SparseArray<GestureDetector> gestureDetectors = new SparseArray<GestureDetector>();
    public final SparseArray<ScaleGestureDetector> scaleDetectors = new SparseArray<ScaleGestureDetector>();
    private final ArrayList<View> drawOrder = new ArrayList<View>();
    private int savedScrollX, savedScrollY;

    public FlexNativeView(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    // ---- children ----

    public void addChildView(View view, FlexLayoutParams params) {
        insertChildView(view, getChildCount(), params);
    }

    public void insertChildView(View view, int index, FlexLayoutParams params) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, Math.max(0, Math.min(index, getChildCount())),
                params != null ? params : generateDefaultLayoutParams());
    }

    public void removeChildView(View view) {
        removeView(view);
    }

    public void addChild(View view) {
        insertChild(view, getChildCount());
    }

    public void insertChild(View view, int index) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        insertChildView(view, index, params instanceof FlexLayoutParams ? (FlexLayoutParams) params : null);
    }

    public ViewGroup getContentLayout() {
        return this;
    }

    /** The view that goes into the parent: the scroll wrapper of a scrolling container, else this. */
    public View getContentView() {
        return scrollContainer ? getScrollContainer() : this;
    }

    /**
     * The scroll wrapper (made on first use): vertical unless the direction is horizontal. A
     * container's vertical one (a FlexScrollContainer's) is a ViewGroupWrapper, which reports its
     * scroll position and events; a form's content scrolls in a plain ScrollView.
     */
    public ViewGroup getScrollContainer() {
        if (scrollView == null) {
            scrollView = scrollDirection == SCROLL_HORIZONTAL ? new HorizontalScrollView(getContext())
                    : ownParams != null ? new ViewGroupWrapper(this, getContext()) : new ScrollView(getContext());
            if (scrollView instanceof ScrollView) {
                ((ScrollView) scrollView).setFillViewport(true);
            } else {
                ((HorizontalScrollView) scrollView).setFillViewport(true);
            }
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            ViewGroup.LayoutParams own = getLayoutParams();
            scrollView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (own != null) {
                scrollView.setLayoutParams(own);
            }
            scrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
                public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                    onContentScrolled(x, y);
                }
            });
        }
        return scrollView;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FlexLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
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

    // ---- layout ----

    public void setLayoutType(int type) {
        layoutType = type;
        requestLayout();
    }

    public void setFlexLayoutMode(int mode) {
        setLayoutType(mode == 0 ? FLOW_VERTICAL : mode);
    }

    public int getDirection() {
        return layoutType;
    }

    public boolean isReverseLayout() {
        return reverseLayout;
    }

    public void setReverseLayout(boolean reverse) {
        reverseLayout = reverse;
        requestLayout();
    }

    public void setDefaultUnit(long unit) {
        defaultUnit = unit;
        requestLayout();
    }

    public void setContentGravity(int gravity) {
        contentGravity = gravity;
        requestLayout();
    }

    public void setAutoGrow(boolean grow) {
        autoGrow = grow;
        requestLayout();
    }

    /** This container's own flex properties, as a child of its parent. */
    public void setFlexParams(FlexLayoutParams params) {
        ownParams = params;
    }

    public void applyLayoutParams() {
        if (ownParams != null && !(getParent() instanceof FlexNativeView)) {
            int width = toLayoutSize(ownParams.width, true);
            int height = toLayoutSize(ownParams.height, false);
            ViewGroup.LayoutParams params = getContentView().getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            getContentView().setLayoutParams(params);
        }
    }

    private int toLayoutSize(long value, boolean horizontal) {
        if (!FlexUnits.isSet(value) || value == FlexUnits.PREFERRED) {
            return LayoutParams.WRAP_CONTENT;
        }
        int full = horizontal ? Resources.getSystem().getDisplayMetrics().widthPixels
                : Resources.getSystem().getDisplayMetrics().heightPixels;
        return (int) FlexUnits.resolve(value, defaultUnit, full);
    }

    public void setLayoutWeight(float weight) {
        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
        if (params instanceof android.widget.LinearLayout.LayoutParams) {
            ((android.widget.LinearLayout.LayoutParams) params).weight = weight;
            getContentView().setLayoutParams(params);
        }
    }

    public void setHExpand(boolean expand) {
        setExpand(expand, true);
    }

    public void setVExpand(boolean expand) {
        setExpand(expand, false);
    }

    private void setExpand(boolean expand, boolean horizontal) {
        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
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

    public void setMargins(int[] margins) {
        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
        if (params instanceof MarginLayoutParams && margins != null && margins.length >= 4) {
            ((MarginLayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
            marginsValid = true;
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
            px[i] = paddingInPixel ? Skin.dpToPx(paddings[i]) : screen * paddings[i] / 100;
        }
        setPadding(px[0], px[1], px[2], px[3]);
    }

    private int resolve(long value, int parentSize) {
        return (int) FlexUnits.resolve(value, defaultUnit, parentSize);
    }

    // ---- the layout: FlexLayoutEngine's rule for the layout type puts each child's frame ----

    private int innerWidth, innerHeight;

    /** The responsive grid places children inside the padding itself; the other layouts get the space within it. */
    private boolean padsItself() {
        return layoutType == RESPONSIVE_GRID;
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public int getInnerHeight() {
        return innerHeight;
    }

    public int getInnerRight() {
        return innerWidth;
    }

    public int getInnerBottom() {
        return innerHeight;
    }

    /** Unit-less flex values of the children are in this unit. */
    public long getLayoutTime() {
        return defaultUnit;
    }

    /** The padding a responsive grid keeps clear; the other layouts are inside the padding already. */
    public Rect getContentPadding() {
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

    public FlexLayoutParams getFlexParams() {
        return ownParams;
    }

    /**
     * Measures the child to its frame's width and height (MeasureSpecs): a preferred or unresolved
     * size is the child's own, up to the content size. A widget type with a default size that the
     * app does not configure keeps its own size too.
     */
    public int[] getChildBounds(View child, FlexLayoutParams lp) {
        boolean ownWidth = child instanceof app.layout.MeasurableView && !FlexUnits.isSet(lp.width)
                && !FlexUnits.isSet(((app.layout.MeasurableView) child).getDefaultWidth());
        boolean ownHeight = child instanceof app.layout.MeasurableView && !FlexUnits.isSet(lp.height)
                && !FlexUnits.isSet(((app.layout.MeasurableView) child).getDefaultHeight());
        child.measure(childSpec(ownWidth ? 0 : lp.frame.width, innerWidth),
                childSpec(ownHeight ? 0 : lp.frame.height, innerHeight));
        return new int[]{child.getMeasuredWidth(), child.getMeasuredHeight()};
    }

    private static int childSpec(int frameSpec, int inner) {
        if (frameSpec == 0 || MeasureSpec.getMode(frameSpec) == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(Math.max(inner, 0), MeasureSpec.AT_MOST);
        }
        return frameSpec;
    }

    /** Places the child at its frame. */
    public void requestChildLayout(View child) {
        Frame2 frame = ((FlexLayoutParams) child.getLayoutParams()).frame;
        int dx = padsItself() ? 0 : getPaddingLeft();
        int dy = (padsItself() ? 0 : getPaddingTop()) + contentOffsetY;
        child.layout(frame.x + dx, frame.y + dy, frame.x + frame.width + dx, frame.y + frame.height + dy);
    }

    private int contentOffsetY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unbounded (inside a horizontal scroll view): % widths refer to the parent's (or the screen's) width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? parentWidth()
                : MeasureSpec.getSize(widthMeasureSpec);
        // In a ViewGroupWrapper the content is as high as it needs: the wrapper scrolls it.
        int heightMode = getParent() instanceof ViewGroupWrapper ? MeasureSpec.UNSPECIFIED : MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMode == MeasureSpec.UNSPECIFIED ? parentHeight() : MeasureSpec.getSize(heightMeasureSpec);
        int padX = padsItself() ? 0 : getPaddingLeft() + getPaddingRight();
        int padY = padsItself() ? 0 : getPaddingTop() + getPaddingBottom();
        innerWidth = width - padX;
        innerHeight = height - padY;
        FlexLayoutEngine.createForMode(layoutType).layoutChildren(this);
        int right = 0, bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                Frame2 frame = ((FlexLayoutParams) child.getLayoutParams()).frame;
                right = Math.max(right, frame.x + frame.width + frame.marginRight);
                bottom = Math.max(bottom, frame.y + frame.height + frame.marginBottom);
            }
        }
        if (padsItself()) {
            right += getPaddingRight();
            bottom += getPaddingBottom();
        }
        int contentWidth = right + padX;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? width
                : widthMode == MeasureSpec.AT_MOST ? Math.min(contentWidth, width) : contentWidth;
        int content = bottom + padY;
        int measuredHeight = heightMode == MeasureSpec.EXACTLY && !autoGrow && !usedInToast ? height
                : heightMode == MeasureSpec.AT_MOST ? Math.min(content, height) : content;
        if (fillHeight && availableHeight > 0 && heightMode != MeasureSpec.EXACTLY) {
            measuredHeight = Math.max(measuredHeight, availableHeight);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int parentWidth() {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        return parent != null && parent.getWidth() > 0 ? parent.getWidth()
                : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The height a box parent leaves for this view: % heights and an unbounded measure use it. */
    public void setAvailableHeight(int height) {
        if (availableHeight != height) {
            availableHeight = height;
            requestLayout();
        }
    }

    public int availableHeight;
    private boolean usedInToast;
    public boolean fillHeight;

    /** With a height from its box parent (setAvailableHeight), the view is at least that high. */
    public void setFillHeight(boolean fill) {
        if (fillHeight != fill) {
            fillHeight = fill;
            requestLayout();
        }
    }

    /** In a toast the view is as high as its content, whatever height it is offered. */
    public void setUsedInToast(boolean inToast) {
        usedInToast = inToast;
        requestLayout();
    }

    private boolean measuring, inRecyclerView, stickyHeader;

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
        if (measuring) {
            forceLayout();
            return;
        }
        if ((inRecyclerView && getParent() != null || stickyHeader) && !isInLayout() && isLaidOut()) {
            int height = getHeight();
            forceLayout();
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (stickyHeader || getMeasuredHeight() == height) {
                layout(getLeft(), getTop(), getRight(), getTop() + getMeasuredHeight());
                invalidate();
                return;
            }
        }
        super.requestLayout();
    }

    private int parentHeight() {
        if (availableHeight > 0) {
            return availableHeight;
        }
        View parent = getParent() instanceof View ? (View) getParent() : null;
        return parent != null && parent.getHeight() > 0 ? parent.getHeight()
                : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Places the children at their frames. Reversed (reverseLayout, a right-to-left language), a
     * column stacks up from the bottom and a row or grid runs from the right; bottom gravity moves
     * a column's content down.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        innerHeight = getMeasuredHeight() - (padsItself() ? 0 : getPaddingTop() + getPaddingBottom());
        contentOffsetY = 0;
        if ((contentGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM && layoutType == FLOW_VERTICAL
                && !reverseLayout) {
            int used = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    Frame2 frame = ((FlexLayoutParams) getChildAt(i).getLayoutParams()).frame;
                    used = Math.max(used, frame.y + frame.height + frame.marginBottom);
                }
            }
            contentOffsetY = Math.max(0, innerHeight - used);
        }
        FlexLayoutEngine engine = FlexLayoutEngine.createForMode(layoutType);
        if (reverseLayout && layoutType == FLOW_VERTICAL) {
            engine.positionChildren(this);
        } else if (reverseLayout) {
            engine.arrangeChildren(this);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    requestChildLayout(getChildAt(i));
                }
            }
        }
        if (refreshCallback != null) {
            refreshCallback.onLayoutRefresh();
        }
        if (positionListener != null) {
            positionListener.onLayoutEnd();
        }
    }

    /** Children are drawn in zIndex order (stable for equal ones). */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        drawOrder.clear();
        for (int i = 0; i < childCount; i++) {
            drawOrder.add(getChildAt(i));
        }
        Collections.sort(drawOrder, new Comparator<View>() {
            public int compare(View a, View b) {
                return Float.compare(((FlexLayoutParams) a.getLayoutParams()).zIndex,
                        ((FlexLayoutParams) b.getLayoutParams()).zIndex);
            }
        });
        return indexOfChild(drawOrder.get(drawingPosition));
    }

    public void onOrientationChanged() {
        requestLayout();
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    // ---- scrolling ----

    public void setScrollContainer(boolean isScrollContainer) {
        scrollContainer = isScrollContainer;
        super.setScrollContainer(isScrollContainer);
    }

    public void setScrollDirection(int direction) {
        scrollDirection = direction;
    }

    public void setScrollVertical(boolean vertical) {
        if (vertical) {
            scrollDirection = 2;
        }
    }

    public void setScrollHorizontal(boolean horizontal) {
        if (horizontal) {
            scrollDirection = SCROLL_HORIZONTAL;
        }
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setNestedScroll(boolean enabled) {
        getScrollContainer().setNestedScrollingEnabled(enabled);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setBounces(boolean bounces) {
        getScrollContainer().setOverScrollMode(bounces ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setAllowHorizontalBounce(boolean bounce) {
        if (scrollDirection == SCROLL_HORIZONTAL) {
            setBounces(bounce);
        }
    }

    public void setAllowVerticalBounce(boolean bounce) {
        if (scrollDirection != SCROLL_HORIZONTAL) {
            setBounces(bounce);
        }
    }

    public void setOverScrollX(int mode) {
        if (scrollDirection == SCROLL_HORIZONTAL) {
            getScrollContainer().setOverScrollMode(mode);
        }
    }

    public void setOverScrollY(int mode) {
        if (scrollDirection != SCROLL_HORIZONTAL) {
            getScrollContainer().setOverScrollMode(mode);
        }
    }

    public void setContentMode(int overScrollMode) {
        getScrollContainer().setOverScrollMode(overScrollMode);
    }

    public void setHorizontalScrollIndicator(boolean show) {
        getScrollContainer().setHorizontalScrollBarEnabled(show);
    }

    public void setVerticalScrollIndicator(boolean show) {
        getScrollContainer().setVerticalScrollBarEnabled(show);
    }

    public void setShowFadingEdges(boolean show) {
        getScrollContainer().setVerticalFadingEdgeEnabled(show && scrollDirection != SCROLL_HORIZONTAL);
        getScrollContainer().setHorizontalFadingEdgeEnabled(show && scrollDirection == SCROLL_HORIZONTAL);
    }

    // Scroll requests: the last one is made again before the next draw (PreDrawListener), when the
    // content has been laid out; one made before that would find no content to scroll.
    /** 0 none, 1 to the start, 2 to the end, 3 to a view, 4 to an offset. */
    public int scrollRequest;
    public int scrollRequestIndex;
    public View scrollRequestView;
    public boolean scrollRequestAnimated;
    public long scrollRequestX, scrollRequestY;
    /** False while PreDrawListener makes the request again, which is then not recorded anew. */
    public boolean inPreDraw = true;

    /** Scrolls the wrapper to an offset given in flex units. */
    public void setContentOffset(long x, long y, boolean animate) {
        if (inPreDraw) {
            scrollRequest = 4;
            scrollRequestX = x;
            scrollRequestY = y;
            scrollRequestAnimated = animate;
        }
        int px = FlexUnits.isSet(x) ? resolve(x, getWidth()) : 0;
        int py = FlexUnits.isSet(y) ? resolve(y, getHeight()) : 0;
        scrollContentTo(px, py, animate);
    }

    public void setPosition(long position) {
        setContentOffset(FlexUnits.NOT_SET, position, false);
    }

    public void scrollContentTo(int x, int y) {
        scrollContentTo(x, y, false);
    }

    private void scrollContentTo(int x, int y, boolean animate) {
        if (scrollView == null || !scrollEnabled) {
            return;
        }
        if (scrollView instanceof ScrollView) {
            if (animate) {
                ((ScrollView) scrollView).smoothScrollTo(x, y);
            } else {
                scrollView.scrollTo(x, y);
            }
        } else if (animate) {
            ((HorizontalScrollView) scrollView).smoothScrollTo(x, y);
        } else {
            scrollView.scrollTo(x, y);
        }
        savedScrollX = x;
        savedScrollY = y;
    }

    public void restoreScroll() {
        scrollContentTo(savedScrollX, savedScrollY, false);
    }

    public void scrollToStart(int animate) {
        recordScroll(1, animate);
        scrollContentTo(0, 0, animate != 0);
    }

    private void recordScroll(int request, int index) {
        if (inPreDraw) {
            scrollRequest = request;
            scrollRequestIndex = index;
        }
    }

    public void scrollToEnd(int animate) {
        recordScroll(2, animate);
        scrollContentTo(Math.max(0, getWidth() - (scrollView != null ? scrollView.getWidth() : 0)),
                Math.max(0, getHeight() - (scrollView != null ? scrollView.getHeight() : 0)), animate != 0);
    }

    public void scrollToView(View view, boolean animate) {
        if (inPreDraw) {
            scrollRequest = 3;
            scrollRequestView = view;
            scrollRequestAnimated = animate;
        }
        scrollContentTo(view.getLeft(), view.getTop(), animate);
    }

    /** A reversed flow starts scrolled to its end. */
    public void applyReverseScroll() {
        scrollToEnd(0);
    }

    public void setScrollPositionListener(ScrollPositionListener listener) {
        positionListener = listener;
    }

    public void setScrollPositionCallback(boolean enabled, LayoutRefreshCallback callback) {
        refreshCallback = enabled ? callback : null;
    }

    // Layout caching: after a global layout the callback refreshes the content a few times until no
    // child asks for layout any more (FlexNativeViewLayoutListener), then the listener goes away.
    public boolean attached, settling;
    public LayoutRefreshCallback callback;
    android.os.Handler handler;
    public View targetView;
    public android.view.ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public int pendingCount;

    public void setCacheEnabled(boolean enabled, LayoutRefreshCallback callback) {
        setDrawingCacheEnabled(enabled);
        this.callback = callback;
        if (layoutListener != null && targetView != null && targetView.getViewTreeObserver().isAlive()) {
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
        if (enabled && callback != null) {
            handler = new android.os.Handler(android.os.Looper.getMainLooper());
            targetView = this;
            layoutListener = new FlexNativeViewLayoutListener(this);
            settling = true;
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /** How many views in this content still wait for a layout pass. */
    public int requestDisableHierarchyLayout() {
        return countLayoutRequests(this);
    }

    private static int countLayoutRequests(View view) {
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

    public void setScrollStateListener(ScrollEventListener listener) {
        scrollEventListener = listener;
    }

    /** When scrolling stops: with paging on, the content settles on the nearest page; then the idle event. */
    private final Runnable scrollIdle = new Runnable() {
        public void run() {
            if (pagingEnabled && scrollView != null) {
                boolean horizontal = scrollDirection == SCROLL_HORIZONTAL;
                int page = horizontal ? scrollView.getWidth() : scrollView.getHeight();
                int position = horizontal ? scrollView.getScrollX() : scrollView.getScrollY();
                if (page > 0 && position % page != 0) {
                    int target = Math.round(position / (float) page) * page;
                    scrollContentTo(horizontal ? target : 0, horizontal ? 0 : target, true);
                }
            }
            if (scrollEventListener != null) {
                scrollEventListener.onScrollIdle();
            }
        }
    };

    /** After each scroll step: edge events when the content arrives at its start or end, idle 100 ms after. */
    private void onContentScrolled(int x, int y) {
        // A ViewGroupWrapper raises its own scroll events.
        if (owner instanceof ScrollListener && !(scrollView instanceof ViewGroupWrapper)) {
            ((ScrollListener) owner).raiseEvent("onScrolling");
        }
        removeCallbacks(scrollIdle);
        postDelayed(scrollIdle, 100);
        ScrollEventListener listener = scrollEventListener;
        if (listener == null || scrollView == null) {
            return;
        }
        boolean horizontal = scrollDirection == SCROLL_HORIZONTAL;
        int position = horizontal ? x : y;
        int end = horizontal ? getWidth() - scrollView.getWidth() : getHeight() - scrollView.getHeight();
        boolean start = position <= 0;
        boolean last = position >= end;
        if (start && !atStart && listener.hasReachingBeginning()) {
            listener.onReachingBeginning();
        }
        if (last && !atEnd && listener.hasReachingEnd()) {
            listener.onReachingEnd();
        }
        atStart = start;
        atEnd = last;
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

    // ---- look, state, touch ----

    public void setSkin(Skin skin) {
        this.skin = skin;
        getContentView().setElevation(skin != null ? Skin.dpToPx((int) skin.getShadowDepth()) : 0);
        refreshBackground();
    }

    public void setFocusSkin(Skin skin) {
        focusSkin = skin;
        refreshBackground();
    }

    /** A touch ripple background (rippleBackground); null goes back to the skins. */
    public void setRippleSkin(RippleSkin ripple) {
        rippleSkin = ripple;
    }

    /**
     * The ripple background when there is one; else the skin's background, and with a focus skin
     * that one shows while pressed or focused.
     */
    public void refreshBackground() {
        if (rippleSkin != null) {
            getContentView().setBackground(rippleSkin.createRippleDrawable());
            return;
        }
        Drawable normal = skin != null ? skin.createBackground(false) : null;
        if (focusSkin == null) {
            getContentView().setBackground(normal);
            return;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, focusSkin.createBackground(false));
        states.addState(new int[]{android.R.attr.state_focused}, focusSkin.createBackground(false));
        if (normal != null) {
            states.addState(new int[0], normal);
        }
        getContentView().setBackground(states);
    }

    public void setViewVisibility(int visibility) {
        getContentView().setVisibility(visibility);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    /** Children are cut off at this view's bounds (and padding) when clip is true. */
    public void setClipBounds(boolean clip) {
        setClipChildren(clip);
        setClipToPadding(clip);
    }

    public void setAccessibility(String text, boolean hidden) {
        setContentDescription(text);
        setImportantForAccessibility(hidden ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public void setBlur(float radius) {
        if (Build.VERSION.SDK_INT >= 31 && radius > 0) {
            setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
        }
    }

    public void clearBlur() {
        if (Build.VERSION.SDK_INT >= 31) {
            setRenderEffect(null);
        }
    }

    public void setOwner(LuaWidget owner) {
        this.owner = owner;
    }

    /** The owner's scroll events, when it takes them (a FlexContainer does). */
    public ScrollListener getScrollEvents() {
        return owner instanceof ScrollListener ? (ScrollListener) owner : null;
    }

    public void setStateProvider(WidgetState provider) {
        stateProvider = provider;
    }

    /** Docked containers stay at the form's top or bottom instead of scrolling with the content. */
    public void setDockedTop(boolean docked) {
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

    public void setDragListener(DragEventListener listener) {
        dragListener = listener;
        draggable = listener != null;
    }

    public void addGestureDetector(GestureDetector detector, int id) {
        gestureDetectors.put(id, detector);
    }

    public void removeGestureDetector(GestureDetector detector, int id) {
        gestureDetectors.remove(id);
    }

    public void addScaleGestureDetector(ScaleGestureDetector detector, int id) {
        scaleDetectors.put(id, detector);
    }

    public void removeScaleGestureDetector(ScaleGestureDetector detector, int id) {
        scaleDetectors.remove(id);
    }

    /** Gesture detectors and the drag listener see every touch; untouchable content swallows it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchable) {
            return true;
        }
        // A ViewGroupWrapper hands them the touches itself.
        if (!(scrollView instanceof ViewGroupWrapper)) {
            for (int i = 0; i < gestureDetectors.size(); i++) {
                gestureDetectors.valueAt(i).onTouchEvent(event);
            }
            for (int i = 0; i < scaleDetectors.size(); i++) {
                scaleDetectors.valueAt(i).onTouchEvent(event);
            }
            if (draggable && dragListener != null) {
                dragListener.onTouchEvent(event);
            }
        }
        checkPullOrPush(event);
        if (owner instanceof ScrollListener && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ((ScrollListener) owner).isTracking(true);
        } else if (owner instanceof ScrollListener && event.getActionMasked() == MotionEvent.ACTION_UP) {
            ((ScrollListener) owner).isTracking(false);
        }
        return super.dispatchTouchEvent(event);
    }

    private float touchDownY;

    /** A drag of 60dp or more past the start of the content is a pull, past its end a push (scrollingEvents onPull/onPush). */
    private void checkPullOrPush(MotionEvent event) {
        ScrollEventListener listener = scrollEventListener;
        if (listener == null || scrollView == null) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getRawY() - touchDownY;
            int threshold = Skin.dpToPx(60);
            if (dy >= threshold && scrollView.getScrollY() <= 0 && listener.hasPull()) {
                listener.onPull();
            } else if (-dy >= threshold && scrollView.getScrollY() >= getHeight() - scrollView.getHeight() && listener.hasPush()) {
                listener.onPush();
            }
        }
    }

    /** Drops children, listeners and detectors: the view is not used again. */
    public void release() {
        removeAllViews();
        gestureDetectors.clear();
        scaleDetectors.clear();
        dragListener = null;
        positionListener = null;
        refreshCallback = null;
        scrollEventListener = null;
        owner = null;
        if (scrollView != null) {
            scrollView.removeView(this);
            scrollView = null;
        }
    }
}
