/*
 * Extends RecyclerView with sticky section headers, pull views at both ends, and touch arbitration
 * between this list and its parent. onMeasure reads width and height from a Lua table, resolves
 * them to pixels and recomputes the sticky header. dispatchDraw then clips to that size and paints
 * the sticky view over the rows, and dispatchTouchEvent offers touches over the header to it
 * first. layoutHeaders measures the pull views; the pull-offset setters add up drag steps,
 * snapshot the active view into a bitmap that onDraw paints, and startLayoutPass and
 * finishLayoutPass clear that state. Throughout, the layout manager's span count selects the axis,
 * so it must be a BaseLayoutManager, and a FlexLayoutManager where span 3 or the script size is
 * used.
 */
package app.automation;

import com.solvavo.api.util.RoundedDrawable;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

public class GridHost extends RecyclerView implements LayoutStateSink, FlexCollapsible, Checkable {

    /**
     * Pull views at the leading end. The header is used by default and the footer when
     * setSpanStart(2) picks it; layoutHeaders measures them only when both are set.
     */
    private Cleanable topHeader;

    private Cleanable topFooter;

    private Cleanable bottomHeader;

    /**
     * Pull views at the trailing end, chosen by setSpanEnd(5) or setSpanEnd(6) in the same way.
     */
    private Cleanable bottomFooter;
    /**
     * Four slots filled by setPaddings.
     */
    private int[] paddings = new int[4];

    /**
     * Guards applyLayoutParams so the shared params go through setLayoutParams only once from that
     * method.
     */
    private boolean layoutApplied = false;


    /**
     * Shared params object. The constructor starts it at MATCH_PARENT both ways with 2px margins,
     * and setMargins, setHeight and setWrapHeight edit it.
     */
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Single-attribute drawable state arrays for selected, enabled and pressed, kept public for
     * state matching.
     */
    public static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };
    public static final int[] ENABLED_STATE_SET = { android.R.attr.state_enabled };
    public static final int[] PRESSED_STATE_SET = { android.R.attr.state_pressed };

    private static final int[] FOCUSED_STATE_SET = { android.R.attr.state_focused };

    private boolean moved = false;

    /**
     * Table read in onMeasure for "width" and "height"; null skips script sizing and the clip in
     * dispatchDraw.
     */
    public final void setData(LuaTable table) {
        this.segmentTable = table;
    }

    public GridHost(Context context) {
        super(context);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipChildren(true);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.leftMargin = (layoutParams.topMargin = (layoutParams.rightMargin = (layoutParams.bottomMargin = 2)));
        ViewConfiguration vConf = ViewConfiguration.get(context = getContext());
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // This unscaled value is always replaced by one of the density branches below.
        touchSlop = vConf.getScaledTouchSlop();
        // Scale the touch slop down according to screen density
        if (dpi > 320) {
            // Above 320 dpi the factor is 0.5, truncated by the cast: a scaled slop of 24 gives
            // 12.
            touchSlop = (int) (vConf.getScaledTouchSlop() * 0.5D);
        } else if ((dpi <= 320) && (dpi > 240)) {
            // Only 241 to 320 dpi reach here, with factor 0.4: a slop of 16 gives 6 from 6.4.
            touchSlop = (int) (vConf.getScaledTouchSlop() * 0.40D);
        } else {
            // 240 dpi and below use 0.3: a slop of 16 gives 4 from 4.8. A smaller slop lets the
            // direction tests in the touch handlers decide sooner.
            touchSlop = (int) (vConf.getScaledTouchSlop() * 0.3D);
        }
    }

    /**
     * Applies the shared params on the first call only; later calls return at once. setHeight is
     * the other path that applies them.
     */
    public final void applyLayoutParams() {
        if (layoutApplied) {
            return;
        }
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    /**
     * Returns the view to an unbound state: resets positionOffset and the sticky header, removes
     * the segment scroll listener and the focus listener, and drops the pull views, their
     * snapshots and the touch interceptor. pullCallback and refreshHelper stay set.
     */
    public final void cleanup() {
        positionOffset = 0;
        resetSticky();
        if (segmentScrollListener != null) {
            removeOnScrollListener(segmentScrollListener);
        }
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        activeTopView = null;
        activeBottomView = null;
        topDrawable = null;
        bottomDrawable = null;
        topHeader = null;
        topFooter = null;
        bottomHeader = null;
        bottomFooter = null;
        touchInterceptor = null;
    }

    public final void applyVisibility(int vis) {
        super.setVisibility(vis);
    }

    /**
     * Expects at least four entries in left, top, right, bottom order. They go into the shared
     * params and take effect only when those params are next applied.
     */
    public final void setMargins(int[] m) {
        layoutParams.leftMargin = m[0];
        layoutParams.topMargin = m[1];
        layoutParams.rightMargin = m[2];
        layoutParams.bottomMargin = m[3];
    }

    /**
     * Copies p.length entries into the four slots. A shorter array leaves the remaining slots
     * unchanged; one longer than four throws ArrayIndexOutOfBoundsException.
     */
    public final void setPaddings(int[] p) {
        for (int v = 0; v < p.length; v++) {
            paddings[v] = p[v];
        }
    }

    /**
     * Stores the height in the shared params and applies them at once, then posts a
     * RequestLayoutRunnable for this view, which runs from the message queue after the current
     * work.
     */
    public final void setHeight(int h) {
        layoutParams.height = h;
        setLayoutParams(layoutParams);
        post(new RequestLayoutRunnable(this));
    }

    public void addItemDecoration(final RecyclerView.ItemDecoration d) {
        super.addItemDecoration(d);
    }

    /**
     * Stores the top pull pair; layoutHeaders must run afterwards for them to be measured.
     */
    public final void setTopViews(Cleanable sx, Cleanable fx) {
        this.topHeader = sx;
        this.topFooter = fx;
    }

    public final void setBottomViews(Cleanable sx, Cleanable fx) {
        this.bottomHeader = sx;
        this.bottomFooter = fx;
    }

    /**
     * These four accessors return the accumulated pull offsets. getPendingStart gives leftOffset,
     * getAnchorOffset topOffset, getPendingEnd rightOffset and getAnchorPosition bottomOffset;
     * startLayoutPass and finishLayoutPass zero them.
     */
    public final int getPendingStart() {
        return this.leftOffset;
    }

    public final int getAnchorOffset() {
        return this.topOffset;
    }

    public final int getPendingEnd() {
        return this.rightOffset;
    }

    public final int getAnchorPosition() {
        return this.bottomOffset;
    }

    /**
     * true switches the shared params to WRAP_CONTENT. false only clears the flag and leaves
     * whatever height was already there.
     */
    public final void setWrapHeight(boolean wrapHeight1) {
        wrapHeight = wrapHeight1;
        if (wrapHeight) {
            layoutParams.height = -2;
        }
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }


    public final boolean isWrapHeight() {
        return wrapHeight;
    }

    /**
     * Both sizes come from configuration under fixed keys, not from this view's layout.
     */
    public final long getConfiguredWidth() {
        return ConfigReader.readLong("SegUIWidth");
    }

    public final long getConfiguredHeight() {
        return ConfigReader.readLong("SegUIHeight");
    }

    private LuaTable segmentTable;

    /**
     * Parsed dimension values from segmentTable, refreshed by onMeasure. The value
     * 0x7FF8000000000000L in either one turns off script sizing and clipping.
     */
    private long widthValue;

    private long heightValue;

    /**
     * Pixel size resolved against the parent's measured size in onMeasure. It is used to clip in
     * dispatchDraw and is also handed to the layout manager.
     */
    private int contentWidth;

    private int contentHeight;

    protected void dispatchDraw(Canvas canvas) {
        Drawable sl;
        RoundedDrawable round;
        Path clipPath;

        // Clips only when both parsed values are usable. The values come from the last onMeasure,
        // so a table set after measuring is not applied until the next measure pass.
        if (segmentTable != null && widthValue != 0x7FF8000000000000L && heightValue != 0x7FF8000000000000L) {
            canvas.clipRect(new Rect(0, 0, contentWidth, contentHeight));
        }
        // With a state list background the current state's drawable is checked, so a rounded
        // drawable in the active state still clips the rows.
        sl = getBackground();
        if ((sl != null) && (sl instanceof StateListDrawable)) {
            sl = ((StateListDrawable) sl).getCurrent();
        }
        if ((sl != null) && (sl instanceof RoundedDrawable)) {
            round = (RoundedDrawable) sl;
            clipPath = round.getPath();
            // Any exception from clipPath is caught, and the rows are then drawn without the
            // rounded clip.
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                // clipping to the rounded background is optional
            }
        }
        // The sticky header is painted after the rows so it covers them, using drawChild rather
        // than the normal child pass.
        super.dispatchDraw(canvas);
        if (stickyVisible && (stickyView != null)) {
            drawChild(canvas, stickyView, getDrawingTime());
        }
    }

    /**
     * Maps positions to section values and header views. Callers that use it need a
     * LinearLayoutManager in onMeasure.
     */
    private ChildViewProvider sectionProvider;

    /**
     * Header pinned at the top. It is laid out and drawn by this view, and touches within its
     * bounds reach it first in dispatchTouchEvent.
     */
    private View stickyView;

    /**
     * Section value of the header now in stickyView. -1 forces the next updateSticky to fetch and
     * measure a header again.
     */
    private int currentSection = -1;

    /**
     * Whether dispatchDraw paints stickyView; only updateSticky sets it.
     */
    private boolean stickyVisible;


    // The sticky section headers: each position's section and that section's header view. None
    // (null) hides the sticky view and drops it.
    public final void setSectionProvider(ChildViewProvider provider) {
        sectionProvider = provider;
        if (provider == null) {
            resetSticky();
        }
    }

    /**
     * Drops the header and its section so nothing is drawn until updateSticky sticks a new one,
     * and removes scrollListener from this view.
     */
    public final void resetSticky() {
        stickyView = null;
        currentSection = -1;
        removeOnScrollListener(scrollListener);
    }

    /**
     * Makes the given view the sticky header. A Cleanable is flagged as pinned and told this
     * view's height. The view is then measured at this view's exact measured width with
     * unspecified height and laid out at the top-left, so this view must already have been
     * measured.
     */
    private void stickView(View stickyChild) {
        if (stickyChild == null) {
            return;
        }
        stickyView = stickyChild;
        if (stickyView instanceof Cleanable) {
            ((Cleanable) stickyView).setPinned(true);
            ((Cleanable) stickyView).setParentHeight(getMeasuredHeight());
        }
        // 1073741824 equals MeasureSpec.EXACTLY and 0 is UNSPECIFIED, so the header keeps the
        // list's width and takes its own natural height.
        measureChild(stickyView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), 1073741824),
                MeasureSpec.makeMeasureSpec(0, 0));
        stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView
                .getMeasuredHeight());
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        int specMode;
        int specWidth;
        int specHeight;

        // Script sizes are resolved before super.onMeasure so the layout manager already has the
        // content size when it measures. When both values are usable, the parent must be a View
        // and the layout manager a FlexLayoutManager.
        if (segmentTable != null) {
            this.widthValue = FlexValueUtil.parse(segmentTable.getTable("width"));
            this.heightValue = FlexValueUtil.parse(segmentTable.getTable("height"));
            if (widthValue != 0x7FF8000000000000L && heightValue != 0x7FF8000000000000L) {
                contentWidth = (int) FlexValueUtil
                        .toPixels(widthValue, FlexValueUtil.DEFAULT,
                                ((View) getParent()).getMeasuredWidth());
                contentHeight = (int) FlexValueUtil.toPixels(heightValue, FlexValueUtil.DEFAULT,
                        ((View) getParent()).getMeasuredHeight());
                ((FlexLayoutManager) getLayoutManager()).setContentSize(contentWidth, contentHeight);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
        // Unless the parent is a Cleanable, size to the first child along unspecified dimensions
        if (!(getParent() instanceof Cleanable)) {
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                specMode = MeasureSpec.getMode(widthSpec);
                int specHeightMode = MeasureSpec.getMode(heightSpec);
                specWidth = MeasureSpec.getSize(widthSpec);
                specHeight = MeasureSpec.getSize(heightSpec);
                int width = 0;
                int height = 0;
                int childCount = getChildCount();
                // Only dimensions with mode 0 (UNSPECIFIED) are replaced. For example, EXACTLY 720
                // wide with an unspecified height and a 720x96 first child gives 720x96; with no
                // children the unspecified side becomes 0.
                if ((childCount > 0) && ((specMode == 0) || (specHeightMode == 0))) {
                    View child = getChildAt(0);
                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                }
                if (specMode == 0) {
                    specWidth = width;
                }
                if (specHeightMode == 0) {
                    specHeight = height;
                }
                setMeasuredDimension(specWidth, specHeight);
            }
        }

        // Clearing the section makes the updateSticky call below re-stick and re-measure the
        // header against the new measured width, instead of keeping one measured for the old size.
        currentSection = -1;

        // The first visible adapter position minus positionOffset is passed on; a negative result,
        // as from an empty list, hides the header.
        if (sectionProvider != null) {
            updateSticky(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition()
                    - positionOffset);
        }
    }

    /**
     * Shift between adapter positions and the positions given to updateSticky. onMeasure subtracts
     * it, and the lookup of the following position adds it back; cleanup resets it to 0.
     */
    int positionOffset = 0;

    /**
     * Chooses how the header shows for the given first visible position by asking the provider
     * about the following position. -1 hides the header. A value equal to that following position
     * selects the push case, which slides the header up with the first row. Any other value pins
     * the header at the top.
     */
    public final void updateSticky(int position) {
        int visibleChildCount;
        int direction;

        if ((position < 0) || (sectionProvider == null)) {
            stickyVisible = false;
            return;
        }
        // visibleChildCount holds the following position here, not a count: position 4 gives 5.
        visibleChildCount = position + 1;
        direction = 0;
        int childCount = getChildCount();
        // 0 hides the sticky view, 1 lays it out at the top, 2 shifts it by the first child's bottom
        if ((visibleChildCount < 0) || (childCount == 0)) {
            direction = 0;
        } else {
            // For example, position 4 with offset 0 queries 5. A result of 5 chooses case 2, a
            // result of 3 chooses case 1, and -1 hides the header.
            int nextSection = sectionProvider.getChildCountAt(visibleChildCount + this.positionOffset);
            if (nextSection == -1) {
                direction = 0;
            } else if (visibleChildCount == nextSection) {
                direction = 2;
            } else {
                direction = 1;
            }
        }
        switch (direction) {
            case 0:
                stickyVisible = false;
                return;

            case 1: {
                if (sectionProvider == null) {
                    return;
                }
                // visibleChildCount now holds the section of the first visible position. A new
                // header is stuck only when that section changes; otherwise a header that case 2
                // left shifted is moved back to the top.
                visibleChildCount = sectionProvider.getChildCountAt(position);
                if (currentSection != visibleChildCount) {
                    View child2 = sectionProvider.getChildViewAt(position);
                    if (child2 != null) {
                        stickView(child2);
                    }
                } else if ((stickyView != null)
                        && (stickyView.getTop() != 0)) {
                    stickyView.layout(0, 0, stickyView
                            .getMeasuredWidth(), stickyView.getMeasuredHeight());
                }

                currentSection = visibleChildCount;
                stickyVisible = true;
            }
            return;

            case 2: {
                if (sectionProvider == null) {
                    return;
                }
                if ((stickyView == null)) {
                    View child3 = sectionProvider.getChildViewAt(position);
                    if (child3 != null) {
                        stickView(child3);
                        stickyVisible = true;
                    }
                }
                // Shifts the header up by the first row's overlap. A row bottom of 30 with a
                // header 50 high gives dy -20, so the header spans -20 to 30; a bottom of 60
                // leaves dy at 0. childCount is reused below to hold that bottom.
                View firstChild = getChildAt(0);
                if (firstChild != null) {
                    childCount = firstChild.getBottom();
                    int stickyViewTop = stickyView != null ? stickyView.getHeight() : 0;
                    int dy = 0;
                    if (childCount < stickyViewTop) {
                        dy = childCount - stickyViewTop;
                    }
                    visibleChildCount = sectionProvider.getChildCountAt(position);
                    View child4;
                    // A change of section re-sticks the header before it is moved, so the shift
                    // applies to the header of the first visible position.
                    if ((currentSection != visibleChildCount) && ((child4 = sectionProvider.getChildViewAt(position)) != null)) {
                        stickView(child4);
                    }
                    if ((stickyView != null)) {
                        if (stickyView.getTop() == dy) {
                        } else {
                            stickyView.layout(0, dy, stickyView
                                    .getMeasuredWidth(), dy + stickyView.getMeasuredHeight());
                        }
                    }

                    currentSection = visibleChildCount;
                    stickyVisible = true;
                }
            }
            break;

            default:
                break;
        }

    }

    /**
     * ScrollPositionListener bound to this view; resetSticky removes it.
     */
    RecyclerView.OnScrollListener scrollListener = new ScrollPositionListener(this);

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * A null skin removes the background. Otherwise the skin's drawable becomes the background,
     * and dispatchDraw checks it for rounded clipping.
     */
    public final void applyBackground(com.solvavo.api.ui.Skin imgbundle) {
        if (imgbundle != null) {
            setBackgroundDrawable(imgbundle.aQ(true));
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * Receives touch-down, reset and commit events and decides whether top and bottom pulls are
     * enabled. The pull-offset setters use it without a null check, so it must be set before any
     * pull step arrives.
     */
    private PullCallback pullCallback;


    /**
     * Each call adds another PreDrawListener for this view, so repeated calls register several.
     */
    public final void setPullCallback(PullCallback cb) {
        pullCallback = cb;
        this.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    /**
     * Rebuilt by every layoutHeaders call. While it is set, onTouchEvent forwards every event to
     * it and skips its own arbitration.
     */
    public RefreshTouchHelper refreshHelper;

    /**
     * Creates a fresh RefreshTouchHelper and measures the pull pairs for the current axis. With
     * span count 2 each view gets the full measured width and a height defaulting to 50dp; with
     * span 1 it gets the full measured height and a width defaulting to 50dp. A pair is measured
     * only when both views are set, and the footer takes the header's pixel size. This view must
     * be measured first.
     */
    public final void layoutHeaders() {
        int width;
        int height;
        FlexLayoutParams flp;

        // width holds the span count here and is reused as a pixel width in the span 1 branch.
        width = ((BaseLayoutManager) getLayoutManager()).getSpanCount();
        refreshHelper = new RefreshTouchHelper(this, width);
        if (width == 2) {
            boolean headerFluctuated = topHeader != null && topFooter != null;
            if (headerFluctuated) {
                flp = topHeader.getFlexLayoutParams();
                if (flp.heightDim == 0x7FF8000000000000L) {
                    flp.heightDim = FlexValueUtil.parse("50dp");
                }
                flp.widthDim = FlexValueUtil.parse("100%");
                // The footer is measured with this same height. The heightDim written into the
                // footer's params does not change its measured size.
                height = (int) FlexValueUtil.toPixels(flp.heightDim, 805306368L, getMeasuredHeight());
                topHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(height, MeasureSpec.EXACTLY));
                flp = topFooter.getFlexLayoutParams();
                if (flp.heightDim == 0x7FF8000000000000L) {
                    flp.heightDim = FlexValueUtil.parse("50dp");
                }
                flp.widthDim = FlexValueUtil.parse("100%");
                topFooter.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(height, MeasureSpec.EXACTLY));
                refreshHelper.topWidth = (topHeader.getMeasuredWidth());
                refreshHelper.topHeight = (topHeader.getMeasuredHeight());
                // The top helper state starts at 0 and the bottom at 4; setSpanStart(3) and
                // setSpanEnd(7) pass the same values again.
                refreshHelper.setTopState(0);
            }
            headerFluctuated = bottomHeader != null ? true : false;
            headerFluctuated &= bottomFooter != null;
            if (headerFluctuated) {
                flp = bottomHeader.getFlexLayoutParams();
                if (flp.heightDim == 0x7FF8000000000000L) {
                    flp.heightDim = FlexValueUtil.parse("50dp");
                }
                flp.widthDim = FlexValueUtil.parse("100%");
                height = (int) FlexValueUtil.toPixels(flp.heightDim, 805306368L, getMeasuredHeight());
                bottomHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(height, MeasureSpec.EXACTLY));
                flp = bottomFooter.getFlexLayoutParams();
                if (flp.heightDim == 0x7FF8000000000000L) {
                    flp.heightDim = FlexValueUtil.parse("50dp");
                }
                flp.widthDim = FlexValueUtil.parse("100%");
                bottomFooter.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.EXACTLY), MeasureSpec
                        .makeMeasureSpec(height, MeasureSpec.EXACTLY));
                refreshHelper.bottomWidth = (bottomHeader.getMeasuredWidth());
                refreshHelper.bottomHeight = (bottomHeader.getMeasuredHeight());
                refreshHelper.setBottomState(4);
            }
        } else if (width == 1) {
            // Top header/footer present
            boolean headerFluctuated = topHeader != null && topFooter != null;
            if (headerFluctuated) {
                flp = topHeader.getFlexLayoutParams();
                if (flp.widthDim == 0x7FF8000000000000L) {
                    flp.widthDim = FlexValueUtil.parse("50dp");
                }
                flp.heightDim = FlexValueUtil.parse("100%");
                // The width is computed from the header's dimension only and reused for the
                // footer.
                width = (int) FlexValueUtil.toPixels(flp.widthDim, 805306368L, getMeasuredWidth());
                topHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                flp = topFooter.getFlexLayoutParams();
                if (flp.widthDim == 0x7FF8000000000000L) {
                    flp.widthDim = FlexValueUtil.parse("50dp");
                }
                flp.heightDim = FlexValueUtil.parse("100%");
                topFooter.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                refreshHelper.topWidth = (topHeader.getMeasuredWidth());
                refreshHelper.topHeight = (topHeader.getMeasuredHeight());
                refreshHelper.setTopState(0);
            }
            // Bottom header/footer present
            headerFluctuated = bottomHeader != null && bottomFooter != null;
            if (headerFluctuated) {
                flp = bottomHeader.getFlexLayoutParams();
                if (flp.widthDim == 0x7FF8000000000000L) {
                    flp.widthDim = FlexValueUtil.parse("50dp");
                }
                flp.heightDim = FlexValueUtil.parse("100%");
                width = (int) FlexValueUtil.toPixels(flp.widthDim, 805306368L, getMeasuredWidth());
                bottomHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                flp = bottomFooter.getFlexLayoutParams();
                if (flp.widthDim == 0x7FF8000000000000L) {
                    flp.widthDim = FlexValueUtil.parse("50dp");
                }
                flp.heightDim = FlexValueUtil.parse("100%");
                bottomFooter.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                refreshHelper.bottomWidth = (bottomHeader.getMeasuredWidth());
                refreshHelper.bottomHeight = (bottomHeader.getMeasuredHeight());
                refreshHelper.setBottomState(4);
            }
        }
    }

    /**
     * Receives every intercepted event first, before any handling here; cleanup drops it.
     */
    TouchListener touchInterceptor;
    boolean scrollFlag;
    private int touchSlop;

    /**
     * downX and downY hold the ACTION_DOWN point for total movement, and lastX and lastY the
     * previous handled point for per-step movement. onInterceptTouchEvent sets them, and
     * onTouchEvent reads and updates them.
     */
    private float lastX;
    private float downX;
    private float lastY;
    private float downY;
    int topOffset = 0;

    /**
     * Decides whether this list or its parent takes a drag. On down the parent is asked not to
     * intercept, so it only gets the gesture back through a later release. On each move, total and
     * per-step movement are compared: movement across the list's axis beyond the slop releases the
     * parent and declines the gesture, while movement along the axis beyond the slop at the end is
     * claimed here.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {

        float x;
        float y;

        int direction;
        int dx;
        int dy;


        if (touchInterceptor != null) {
            touchInterceptor.handleTouchEvent(event);
        }

        y = event.getY();
        x = event.getX();
        if (refreshHelper != null) {
            refreshHelper.onInterceptTouch(event);
        }
        if (pullCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullCallback.onTouchDown();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                downX = lastX = x;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dy = (int) Math.abs(y - downY);
                dx = (int) Math.abs(x - downX);
                int ldy = (int) Math.abs(y - lastY);
                int ldx = (int) Math.abs(x - lastX);
                // The span count picks the axis. 2 treats vertical movement as this list's own, 1
                // horizontal, and 3 defers to the FlexLayoutManager's scrollMode.
                direction = ((BaseLayoutManager) getLayoutManager()).getSpanCount();

                boolean isFirstItebtVisible = ((BaseLayoutManager) getLayoutManager()).isFirstItemVisible();
                boolean isLastItemVisible = ((BaseLayoutManager) getLayoutManager()).isLastItemVisible();
                if (direction == 2) {
                    // With a slop of 12, a drag of dx 30, dy 5 from the down point, with the last
                    // step also mostly horizontal, hands the gesture to the parent. dx 5, dy 30
                    // with the last item visible is claimed.
                    if ((dx > dy) && (ldx > ldy) && (dx > this.touchSlop)) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    if ((dy > this.touchSlop) && (isLastItemVisible)) {
                        return true;
                    }
                } else if (direction == 1) {
                    if ((dy > dx) && (ldy > ldx) && (dy > this.touchSlop)) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    if ((dx > this.touchSlop) && (isFirstItebtVisible)) {
                        return true;
                    }
                } else if (direction == 3) {
                    FlexLayoutManager flm = (FlexLayoutManager) getLayoutManager();
                    // scrollMode 2 releases the parent for horizontal drags and 3 for vertical
                    // ones. Other modes release nothing here and fall through to the superclass.
                    int ext = flm.scrollMode;

                    if ((dx > dy) && (ldx > ldy) && (dx > this.touchSlop) && (ext == 2)) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    if ((dy > dx) && (ldy > ldx) && (dy > this.touchSlop) && (ext == 3)) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                // The previous point is updated only when no early return happened, so after a
                // release the per-step deltas span back to the last kept move.
                lastY = y;
                lastX = x;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * On a release that ends a drag, the drag-state source is first told it is settling. With a
     * refresh helper, every event goes to it and then to the superclass. Otherwise, outside the
     * idle and dragging states, moves are checked against the list's ends and may be handed to the
     * parent by returning false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float y;
        float x;

        if (pullCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            pullCallback.onTouchDown();
        }

        if (scrollStateSource != null && scrollStateSource.getDragState() == RecyclerView.SCROLL_STATE_DRAGGING && event.getAction() == MotionEvent.ACTION_UP) {
            scrollStateSource.onDragMoved(SCROLL_STATE_SETTLING, -1, -1);
        }

        if (refreshHelper != null) {
            refreshHelper.onTouchEvent(event);
        } else if (getAdapter() != null && getChildCount() > 0) {
            // In the idle and dragging states the superclass handles the event with no
            // arbitration.
            if (scrollStateSource != null && (scrollStateSource.getDragState() == RecyclerView.SCROLL_STATE_IDLE || scrollStateSource.getDragState() == RecyclerView.SCROLL_STATE_DRAGGING)) {
                return super.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                y = event.getY();
                x = event.getX();
                int dy = (int) Math.abs(y - downY);
                int dx = (int) Math.abs(x - downX);
                int ldy = (int) Math.abs(event.getY() - lastY);
                int ldx = (int) Math.abs(event.getX() - lastX);

                int cc = getChildCount();
                // With nothing to scroll, the parent always gets the gesture.
                if ((cc == 0) || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
                int span = ((BaseLayoutManager) getLayoutManager()).getSpanCount();
                if (span == 2) {
                    boolean isLastItemVisible = ((BaseLayoutManager) getLayoutManager()).isLastItemVisible();
                    // Span 2 keeps the move only when it is not a clear horizontal drag and the
                    // last item is visible; any other move is released to the parent.
                    if ((dx <= dy || ldx <= ldy || dx <= touchSlop) && isLastItemVisible) {
                    } else {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }

                } else if (span == 1) {
                    boolean isFirstItemVisible = ((BaseLayoutManager) getLayoutManager()).isFirstItemVisible();
                    // Span 1 mirrors this: the move is kept only when it is not a clear vertical
                    // drag and the first item is visible.
                    if ((dy <= dx || ldy <= ldx || dy <= touchSlop) && isFirstItemVisible) {

                    } else {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (span == 3) {
                    FlexLayoutManager layoutManager = (FlexLayoutManager) getLayoutManager();
                    int scrollMode = layoutManager.scrollMode;
                    if (scrollMode == 2) {
                        // dy1 is signed and positive when the finger moved down since the last
                        // point. A downward drag that can pull the top, or an upward one that can
                        // pull the bottom, is released along with horizontal drags.
                        int dy1 = (int) (y - lastY);
                        if ((dx > dy && ldx > ldy && dx > touchSlop) || (dy1 > 0 && ((FlexLayoutManager) getLayoutManager()).canPullTop())
                                || (dy1 < 0 && ((FlexLayoutManager) getLayoutManager()).canPullBottom())) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if (scrollMode == 3) {
                        // dx1 is positive for a rightward step. Left and right pulls are released
                        // along with vertical drags.
                        int dx1 = (int) (x - lastX);
                        if ((dy > dx && ldy > ldx && dy > touchSlop) || (dx1 > 0 && ((FlexLayoutManager) getLayoutManager()).canPullLeft())
                                || (dx1 < 0 && ((FlexLayoutManager) getLayoutManager()).canPullRight())) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else {
                        // With neither mode, a drag is released only when it runs clearly along
                        // one axis and a pull is possible in that direction.
                        int dx1 = (int) (x - lastX);
                        if ((dx > dy && ldx > ldy && dx > touchSlop) && ((dx1 > 0 && ((FlexLayoutManager) getLayoutManager()).canPullLeft())
                                || (dx1 < 0 && ((FlexLayoutManager) getLayoutManager()).canPullRight()))) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        int dy1 = (int) (y - lastY);
                        if ((dy > dx && ldy > ldx && dy > touchSlop) && ((dy1 > 0 && ((FlexLayoutManager) getLayoutManager()).canPullTop())
                                || (dy1 < 0 && ((FlexLayoutManager) getLayoutManager()).canPullBottom()))) {
                            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                }
                // Both points are updated unless an early return happened above.
                lastX = event.getX();
                lastY = event.getY();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * resetState and commitState forward to the pull callback; with none set they do nothing.
     */
    public final void resetState() {
        if (pullCallback != null) {
            pullCallback.onStateReset();
        }
    }

    public final void commitState() {
        if (pullCallback != null) {
            pullCallback.onStateCommit();
        }
    }

    /**
     * Selects which top view the pull steps draw: 1 the header, 2 the footer, and 3 resets the
     * helper's top state to 0. Case 3 needs layoutHeaders to have run, because refreshHelper is
     * created there. Other values do nothing.
     */
    public final void setSpanStart(int direction) {
        switch (direction) {
            case 1:
                activeTopView = topHeader;
                break;
            case 2:
                activeTopView = topFooter;
                break;
            case 3:
                if (KonyMain.DEBUG) {
                    Log.d("KonyCollectionView", " Pull to Refresh callback");
                }
                refreshHelper.setTopState(0);
                break;
        }
    }

    /**
     * Bottom counterpart: 5 selects the header, 6 the footer, and 7 resets the helper's bottom
     * state to 4, which also needs refreshHelper.
     */
    public final void setSpanEnd(int direction) {
        switch (direction) {
            case 5:
                activeBottomView = bottomHeader;
                break;
            case 6:
                activeBottomView = bottomFooter;
                break;

            case 7:
                if (KonyMain.DEBUG) {
                    Log.d("KonyCollectionView", " Push to Refresh callback");
                }
                refreshHelper.setBottomState(4);
                break;
        }
    }

    /**
     * The top view being snapshotted. It stays null until a pull step or setSpanStart sets it, and
     * becomes null again after startLayoutPass or cleanup.
     */
    private View activeTopView;

    /**
     * Adds a vertical pull step to topOffset and redraws the active top view as a bitmap sliding
     * in from above. Disabled top pulls and a step of 0 are ignored. Each call lays the view out
     * at its measured size and captures its drawing cache as a new BitmapDrawable, which onDraw
     * paints.
     */
    public final void setAnchorOffset(int yOffset) {
        if (!pullCallback.isTopEnabled() || yOffset == 0) {
            return;
        }
        if (activeTopView == null) {
            activeTopView = topHeader;
        }
        topOffset = topOffset + yOffset;
        activeTopView.layout(0, 0, activeTopView.getMeasuredWidth(), activeTopView
                .getMeasuredHeight());
        activeTopView.setDrawingCacheEnabled(true);
        Bitmap bitmap = activeTopView.getDrawingCache(true);
        topDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bitmap);

        int topHeight = activeTopView.getMeasuredHeight();
        int topWidth = activeTopView.getMeasuredWidth();
        // Until the full height is pulled, the bitmap's bottom edge follows the offset. A header
        // 100 high with topOffset 40 gives bounds -60 to 40; from 100 on it stays at 0 to 100.
        if (topOffset <= topHeight) {
            topDrawable.setBounds(0, topOffset - topHeight, topWidth, topOffset);
        } else {
            topDrawable.setBounds(0, 0, topWidth, topHeight);
        }
        requestLayout();
    }

    int leftOffset = 0;

    /**
     * Horizontal counterpart of setAnchorOffset, adding to leftOffset and sliding the bitmap in
     * from the left.
     */
    public final void setPendingStart(int pendingStart) {
        if (!pullCallback.isTopEnabled() || pendingStart == 0) {
            return;
        }
        if (activeTopView == null) {
            activeTopView = topHeader;
        }
        leftOffset = (leftOffset + pendingStart);
        activeTopView.layout(0, 0, activeTopView.getMeasuredWidth(), activeTopView
                .getMeasuredHeight());
        activeTopView.setDrawingCacheEnabled(true);
        Bitmap bitmap = activeTopView.getDrawingCache(true);
        topDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bitmap);
        int topHeight = activeTopView.getMeasuredHeight();
        int topWidth = activeTopView.getMeasuredWidth();
        // A header 80 wide with leftOffset 30 gives left -50 and right 30; from 80 on the bounds
        // stay at 0 to 80.
        if (leftOffset <= topWidth) {
            topDrawable.setBounds(leftOffset - topWidth, 0, leftOffset, topHeight);
        } else {
            topDrawable.setBounds(0, 0, topWidth, topHeight);
        }

        requestLayout();
    }

    private int bottomOffset = 0;


    /**
     * Adds a bottom pull step to bottomOffset and draws the active bottom view rising from the
     * lower edge. Disabled bottom pulls and a step of 0 are ignored.
     */
    public final void setAnchorPosition(int yOffset) {
        if (!pullCallback.isBottomEnabled() || yOffset == 0) {
            return;
        }
        if (activeBottomView == null) {
            activeBottomView = bottomHeader;
        }
        bottomOffset = (bottomOffset + yOffset);
        activeBottomView.layout(0, 0, activeBottomView.getMeasuredWidth(), activeBottomView
                .getMeasuredHeight());
        activeBottomView.setDrawingCacheEnabled(true);
        Bitmap bitmap = activeBottomView.getDrawingCache(true);
        bottomDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bitmap);
        int bottomHeight = activeBottomView.getMeasuredHeight();
        int bottomWidth = activeBottomView.getMeasuredWidth();
        // In a view 800 high with a footer 100 high, bottomOffset 40 gives 760 to 860, partly
        // below the edge; from 100 on the bounds stay at 700 to 800.
        if (bottomOffset <= bottomHeight) {
            bottomDrawable.setBounds(0, getMeasuredHeight() - bottomOffset,
                    bottomWidth, (getMeasuredHeight() - bottomOffset)
                            + bottomHeight);
        } else {
            bottomDrawable.setBounds(0,
                    getMeasuredHeight() - bottomHeight, bottomWidth,
                    getMeasuredHeight());
        }
        // A FlexLayoutManager repositions through a new layout pass. Other managers get the rows
        // shifted directly by this step, and finishLayoutPass shifts them back for
        // SegmentGridLayoutManager.
        if (getLayoutManager() instanceof FlexLayoutManager) {
            requestLayout();
        } else {
            offsetChildrenVertical(-yOffset);
        }

    }

    private int rightOffset = 0;


    private View activeBottomView;


    /**
     * Horizontal counterpart of setAnchorPosition, adding to rightOffset and sliding the bitmap in
     * from the right edge.
     */
    public final void setPendingEnd(int xOffset) {
        if (!pullCallback.isBottomEnabled() || xOffset == 0) {
            return;
        }
        if (activeBottomView == null) {
            activeBottomView = bottomHeader;
        }
        rightOffset = (rightOffset + xOffset);

        activeBottomView.layout(0, 0, activeBottomView.getMeasuredWidth(), activeBottomView
                .getMeasuredHeight());
        activeBottomView.setDrawingCacheEnabled(true);
        Bitmap bitmap = activeBottomView.getDrawingCache(true);
        bottomDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), bitmap);
        int bottomHeight = activeBottomView.getMeasuredHeight();
        int bottomWidth = activeBottomView.getMeasuredWidth();
        // In a view 720 wide with a footer 80 wide, rightOffset 30 gives left 690 and right 770;
        // from 80 on the bounds stay at 640 to 720.
        if (rightOffset <= bottomWidth) {
            bottomDrawable.setBounds(getMeasuredWidth() - rightOffset, 0,
                    (getMeasuredWidth() - rightOffset) + bottomWidth, bottomHeight);
        } else {
            bottomDrawable.setBounds(getMeasuredWidth() - bottomWidth, 0,
                    getMeasuredWidth(), bottomHeight);
        }
        if (getLayoutManager() instanceof FlexLayoutManager) {
            requestLayout();
        } else {
            offsetChildrenHorizontal(-xOffset);
        }
    }


    /**
     * Lets the adapter react, then clears recycled views and has the layout manager recycle its
     * own, so views built for the old configuration are not reused. A non-null adapter must be a
     * SegmentAdapter.
     */
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (getAdapter() == null) {
            return;
        }
        SegmentAdapter adapter = (SegmentAdapter) getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.onConfigChanged();
        getRecycledViewPool().clear();
        ((BaseLayoutManager) getLayoutManager()).recycleViews();
    }

    /**
     * These queries delegate to the layout manager, which must be a BaseLayoutManager.
     */
    public final boolean isAtStart() {
        return ((BaseLayoutManager) getLayoutManager()).isAtStart();
    }

    public final boolean isEmptyLayout() {
        return ((BaseLayoutManager) getLayoutManager()).isEmptyLayout();
    }


    public final boolean isAtEnd() {
        return ((BaseLayoutManager) getLayoutManager()).isAtEnd();
    }

    public final boolean isReady() {
        return ((BaseLayoutManager) getLayoutManager()).isReady();
    }

    /**
     * Ends a top pull: collapses the active view to an empty frame, zeroes both top offsets, drops
     * the snapshot and requests layout. Does nothing when no top view is active.
     */
    public final void startLayoutPass() {
        if (activeTopView != null) {
            activeTopView.layout(0, 0, 0, 0);
            leftOffset = 0;
            topOffset = 0;
            activeTopView = null;
            topDrawable = null;
            requestLayout();
        }
    }


    /**
     * For SegmentGridLayoutManager the rows are shifted back by the accumulated bottom and right
     * offsets before those offsets are zeroed below; in the other order the shift would be 0.
     * Bottom state is cleared only when a bottom view is active.
     */
    public final void finishLayoutPass() {
        if (getLayoutManager() instanceof SegmentGridLayoutManager) {
            offsetChildrenVertical(bottomOffset);
            offsetChildrenHorizontal(rightOffset);
        }
        if (activeBottomView != null) {
            activeBottomView.layout(0, 0, 0, 0);
            rightOffset = 0;
            bottomOffset = 0;
            activeBottomView = null;
            bottomDrawable = null;
            requestLayout();
        }
    }

    /**
     * Snapshots that onDraw paints over the content; null paints nothing.
     */
    private Drawable topDrawable;

    private Drawable bottomDrawable;


    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (topDrawable != null) {
            topDrawable.draw(canvas);
        }
        if (bottomDrawable != null) {
            bottomDrawable.draw(canvas);
        }
    }

    /**
     * Receives SCROLL_TOUCH_END from dispatchTouchEvent.
     */
    EventCallback segmentListener;

    private RecyclerView.OnScrollListener segmentScrollListener;

    /**
     * Each call adds a new ScrollDispatchListener. Only the latest is kept, and that is the one
     * cleanup removes.
     */
    public final void setSegmentListener(EventCallback programListener) {
        this.segmentListener = programListener;
        segmentScrollListener = new ScrollDispatchListener(
                this);
        addOnScrollListener(segmentScrollListener);
    }

    /**
     * Set on ACTION_DOWN in dispatchTouchEvent; the end-of-touch event is sent only while this is
     * false.
     */
    boolean touchConsumed = false;

    /**
     * Touches inside the sticky header, in content coordinates, go to it first. If it handles one,
     * the list never sees the event, and a release invalidates this view so the header, drawn
     * outside the normal child pass, is repainted.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        Rect frame;

        if (stickyView != null) {
            int x = (int) event.getX() + getScrollX();
            int y = (int) event.getY() + getScrollY();
            frame = new Rect();
            stickyView.getHitRect(frame);
            if (frame.contains(x, y)) {
                handled = stickyView.dispatchTouchEvent(event);
                if (handled) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        invalidate();
                    }
                    return handled;
                }
            }
        }
        handled = super.dispatchTouchEvent(event);
        if (segmentListener == null) {
            return handled;
        }

        // With a segment listener set, a down marks the touch as consumed, and up or cancel report
        // SCROLL_TOUCH_END only while that mark is clear.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                touchConsumed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (segmentListener != null && !touchConsumed) {
                    segmentListener.onEvent(RecyclerWidget.SCROLL_TOUCH_END);
                }
                break;
        }

        return handled;
    }

    /**
     * Supplies the drag state that onTouchEvent reads; null skips those checks.
     */
    private DragCallbacks scrollStateSource;

    public final void setScrollStateSource(DragCallbacks vel) {
        scrollStateSource = vel;
    }

    /**
     * Read by isWrapHeight; only setWrapHeight changes it.
     */
    private boolean wrapHeight = false;

}
