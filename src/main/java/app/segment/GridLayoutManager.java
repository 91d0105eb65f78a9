/*
 * Lays out adapter items for a RecyclerView host as a grid: items are packed across the cross axis
 * into lines (rows when scrolling vertically, columns when scrolling horizontally), each finished
 * line spreads its leftover cross space between items, and each item is centered within its line
 * along the scroll axis. onLayoutChildren picks an anchor and calls fillLayout. Scrolls go through
 * scrollByInternal, which prepares LayoutState with updateLayoutState and fills further in the
 * scroll direction while recycling views that leave. Each item's placed geometry is cached by
 * adapter position in LayoutState.mAllItems, and reverse filling, anchor search, recycling and
 * edge tests read that cache. Pending flags set by item-change callbacks, scrollToPosition and
 * setPendingOffsets are consumed by the next fill, and scrollX/scrollY hold the accumulated scroll
 * in pixels.
 */
package app.segment;

import app.animation.FlexNativeView;
import app.automation.OrientationHelper;
import app.automation.SpacingItemDecoration;
import app.recycler.SegmentCollectionView;
import app.recycler.SpanLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;

public final class GridLayoutManager extends SpanLayoutManager
{
    /**
     * Fill cursor plus the per-position geometry cache. ensureLayoutState creates it lazily, so it
     * stays null until the first layout, anchor search or scroll.
     */
    public LayoutState mLayoutState;

    /**
     * Created lazily by ensureLayoutState for mOrientation; it maps start, end, measurement and
     * offset calls onto the scrolling axis.
     */
    private OrientationHelper mOrientationHelper;
    /**
     * Asked to refresh secondary and then primary spacing at the start of every layout pass,
     * before any view is measured.
     */
    private SpacingItemDecoration mLayoutCallback;
    /**
     * Supplies its measured width and height to resolve flex offsets and bounds. It also supplies
     * its scroller, which can block scrolling, and the anchor coordinates used while that scroller
     * is moving.
     */
    private SegmentCollectionView mHost;
    /**
     * The state from the most recent onLayoutChildren. scrollToPosition, scrollByInternal and the
     * edge checks reuse it, so they depend on at least one layout pass having run.
     */
    private RecyclerView.State mState;
    /**
     * Reused on every pass; reset at the start of each layout and again after layout completes.
     */
    private AnchorInfo mAnchorInfo = new AnchorInfo();
    /**
     * 2 means vertical scrolling, with lines laid across x. 1 means horizontal scrolling, with
     * lines laid across y. The constructor chooses between them.
     */
    private int mOrientation;
    
    /// <summary>
    /// Defines if layout should be calculated from the bottom-right corner
    /// </summary>
    private boolean mShouldReverseLayout = false;
    
    private boolean reverseFlag = false;
    /**
     * finishRow sets this whenever it completes a forward line. fillLayout's pending-scroll checks
     * run once per completed line and then clear it.
     */
    private boolean mPendingRecycle = false;
    /**
     * While set, fillLayout keeps filling past the available space until the laid-out offset
     * reaches the primary scroll plus the viewport, then shifts children back by that scroll.
     */
    private boolean mScrollToStartPending = false;
    /**
     * While set, fillLayout keeps filling until mEndTargetPosition has been passed, then derives
     * the primary scroll from that item's cached rectangle.
     */
    private boolean mScrollToEndPending = false;
    /**
     * Set by clearLayout so that exactly one following insert or remove notification is ignored.
     */
    private boolean mSkipNextScroll = false;
    /**
     * Lets AnchorInfo.assignFromView take the host's anchor coordinate one more time after the
     * host scroller returns to idle.
     */
    private boolean mForceAnchorFromHost;

    /**
     * Adapter position that a forward fill must reach. It is set by scrollToPosition and by item
     * changes; -1 means no target.
     */
    private int mEndTargetPosition = -1;

    /**
     * Position the next layout anchors at, on the padded start. RecyclerView.NO_POSITION means
     * none; onLayoutCompleted clears it after each pass.
     */
    private int mPendingScrollPosition = -1;
    /**
     * Marks mPendingOffsetX/Y as not yet applied because they arrived before the first layout
     * completed; onLayoutChildren consumes and clears it.
     */
    private boolean mHasPendingOffsets = false;

    /**
     * Accumulated scroll in pixels along each axis. Only the axis selected by mOrientation is
     * normally changed.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Requested offsets in flex units. They are resolved to pixels with UNIT_DP against the host's
     * measured width or height, then clamped at 0.
     */
    private long mPendingOffsetX;
    private long mPendingOffsetY;
    /**
     * Axis value passed to the reach listener: vertical scrolls pass 1, horizontal scrolls pass 0.
     */
    private int mScrollAxis = 1;
    /**
     * Updated after each scroll from whether it consumed any distance, and reported by
     * isHorizontalScrollable/isVerticalScrollable.
     */
    private boolean mCanScrollHorizontally = true;
    private boolean mCanScrollVertically = true;
    /**
     * Reach bounds in flex units, resolved to pixels on every layout pass. An upper bound of -1
     * leaves the pixel maximum untouched at -1, which disables the bound check.
     */
    private long mLowerBoundX = 0;
    private long mLowerBoundY = 0;
    private long mUpperBoundX = -1;
    private long mUpperBoundY = -1;
    private LayoutListeners.ScrollReachListener mScrollListener;

    /**
     * Kept from the last layout so that fills started outside layout callbacks (setPendingOffsets,
     * scrollToPosition) have a recycler to draw views from.
     */
    private RecyclerView.Recycler mRecycler;    

    public int getOrientation()
    {
        return mOrientation;
    }

    /**
     * Only stores the orientation, spacing source and host; the orientation helper and LayoutState
     * are built on first use, because the helper needs the final mOrientation.
     */
    public GridLayoutManager(int orientationType, SpacingItemDecoration manager, SegmentCollectionView host)
    {
        // the orientation type is mapped inversely onto the internal orientation
        if (orientationType == 1) {
            mOrientation = 2;
        } else {
            mOrientation = 1;
        }
        
        mLayoutCallback = manager;
        mHost = host;
    }

    /**
     * An insert at or before the first visible item shifts the positions of everything shown, so
     * the cache is dropped. The next layout then anchors at position 0 with scroll-to-start
     * pending, and replays the fill until it covers the kept scrollX/scrollY. For example, with
     * the first visible item at 10 and 3 items inserted at 4, mEndTargetPosition becomes 13.
     */
    @Override
    public void onItemsInserted(int positionStart, int itemCount)
    {
        // With nothing attached there is no visible position to preserve, and the next layout
        // starts fresh.
        if (this.getChildCount() == 0) return;
        
        // Consumes the single skip armed by clearLayout.
        if (mSkipNextScroll) {
            mSkipNextScroll = false;
            return;
        }

        int firstVisiblePosition = 0;
        View firstVisibleView;
        
        // Child index 0 holds the lowest position, because forward fills append views and reverse
        // fills insert them at index 0.
        if ((firstVisibleView = getChildAt(0)) != null) {
            firstVisiblePosition = getPosition(firstVisibleView);
        }
        
        // Changes after the first visible item leave the anchor's position unchanged, so no replay
        // is scheduled.
        if (positionStart <= firstVisiblePosition) {
            
            if (mLayoutState != null) {
                mLayoutState.mAllItems.clear();
            }
            
            mPendingScrollPosition = 0;
            mEndTargetPosition = firstVisiblePosition + itemCount;
            mScrollToStartPending = true;
            // onLayoutChildren later replaces this with the chosen anchor position.
            mLayoutState.mCurrentPosition = positionStart;
        }
    }
    
    /**
     * Handles removals exactly like insertions: an anchor at 0 plus a replay of the scroll. For
     * example, with the first visible item at 8 and 2 items removed at 3, mEndTargetPosition
     * becomes 10.
     */
    @Override
    public void onItemsRemoved(int positionStart, int itemCount)
    {
        if (this.getChildCount() == 0) return;
        
        if (mSkipNextScroll) {
            mSkipNextScroll = false;
            return;
        }

        int firstVisiblePosition = 0;
        View firstVisibleView;

        if ((firstVisibleView = getChildAt(0)) != null) {
            firstVisiblePosition = getPosition(firstVisibleView);
        }
        
        if (positionStart <= firstVisiblePosition)
        {
            if (mLayoutState != null) {
                mLayoutState.mAllItems.clear();
            }
            mPendingScrollPosition = 0;
            mEndTargetPosition = firstVisiblePosition + itemCount;
            mScrollToStartPending = true;
            mLayoutState.mCurrentPosition = positionStart;
        }
    }
    
    /**
     * Drops all views, the geometry cache and the scroll offsets. With no children and no pending
     * position, the next onLayoutChildren takes the fresh-state branch and starts at position 0.
     * When nothing is attached it returns early and leaves the scroll values as they are.
     */
    @Override
    public void clearLayout()
    {
        if (this.getChildCount() == 0) {
            return;
        }

        mSkipNextScroll = true;
        mPendingScrollPosition = 0;
        scrollX = 0;
        scrollY = 0;
        mPendingScrollPosition = RecyclerView.NO_POSITION;
        
        if (mLayoutState != null) {
            mLayoutState.mCurrentPosition = 0;
            mLayoutState.mAllItems.clear();
        }

        removeAllViews();
    }

    @Override
    public void resetLayout()
    {
        clearLayout();
    }
    
    /**
     * Wrap-content in both axes; fillLayout replaces a wrap-content width with this manager's
     * width before measuring.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    /// <summary>
    /// Checks if the anchor info can be used from the existing attached views. If found, anchor info object
    /// is updated to have the valid position and coordinates information set.
    /// </summary>
    /// <returns><code>true</code> if a valid anchor was found from child items. otherwise <code>false</code></returns>
    private boolean updateAnchorFromChildren(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo)
    {
        if (getChildCount() == 0) {
            return false;
        }
        
        // When laying out from the end, the search walks the children backwards from the last one;
        // otherwise it walks forwards from the first.
        View referenceChild = anchorInfo.mLayoutFromEnd ? findReferenceChild(
                getChildCount() - 1, -1, state.getItemCount()) : findReferenceChild(0, getChildCount(), state.getItemCount());

        if (referenceChild != null) {
            anchorInfo.assignFromView(referenceChild);
            
            // If the chosen child lies wholly outside the padded area, the anchor coordinate snaps
            // to the padded start or end, so the fill does not begin off-screen.
            if (!state.isPreLayout() && supportsPredictiveItemAnimations()) {
                final boolean notVisible = mOrientationHelper
                        .getDecoratedStart(referenceChild) >= mOrientationHelper
                                .getEndAfterPadding()
                        || mOrientationHelper
                                .getDecoratedEnd(referenceChild) < mOrientationHelper
                                        .getStartAfterPadding();
                
                if (notVisible) {
                    anchorInfo.mCoordinate = anchorInfo.mLayoutFromEnd ? mOrientationHelper
                            .getEndAfterPadding() : mOrientationHelper
                                    .getStartAfterPadding();
                }
            }
            
            return true;
        }
        
        return false;
    }
    
    /// <summary>
    ///  Finds the first visible child in the given index range; falls back to a child
    ///  out of bounds and then to a removed one.
    /// </summary>
    private View findReferenceChild(int start, int end, int itemCount)
    {
        // Needed because the orientation helper and the cache may not exist yet when this runs
        // during an early layout.
        ensureLayoutState();
        View invalidMatch = null;
        View outOfBoundsMatch = null;
        final int boundsStart = mOrientationHelper.getStartAfterPadding();
        final int boundsEnd = mOrientationHelper.getEndAfterPadding();
        final int diff = end > start ? 1 : -1;
        
        for (int i = start; i != end; i += diff)
        {
            final View view = getChildAt(i);
            final int position = getPosition(view);
            
            // this is cached version.
            ItemInfo itemInfo = mLayoutState.mAllItems.get(position);
            
            // Both values widen the child's decorated extent by its centering offset, so the
            // visibility test checks the whole line slot rather than the centered view alone.
            final int itemsize = itemInfo.mCenterOffset;
            final int viewEnd = itemInfo.mCenterOffset;
            
            /*
             * The LayoutManager assumes impossible cases to handle that are
             * caused by stale views wrongfully cached inside the recycler
             * holding pattern. additional checks are added here in case the
             * adapter is badly implemented to return the same view again and
             * again without updating its data fields.
             */
            if (position < 0 || position >= itemCount) {
                continue;
            }
            
            // Removed items are remembered only as the last fallback; a visible child returns at
            // once and ends the search.
            if (((RecyclerView.LayoutParams) view.getLayoutParams())
                    .isItemRemoved()) {
                if (invalidMatch == null) {
                    invalidMatch = view; // removed item, least preferred
                }
            } else if ((mOrientationHelper.getDecoratedStart(view)
                            - itemsize < boundsEnd && mOrientationHelper
                            .getDecoratedEnd(view) + viewEnd >= boundsStart)
                            /* visible view in the current bounds. */) {
                return view;
            } else if (outOfBoundsMatch == null) {
                outOfBoundsMatch = view; // item is not visible.
            }
        }
        
        // Prefers a live child outside the bounds over a removed one; returns null if the range
        // held neither.
        return outOfBoundsMatch != null ? outOfBoundsMatch : invalidMatch;
    }
    
    /**
     * Full layout pass. It refreshes spacing, resolves pending offsets and reach bounds against
     * the host size, picks an anchor, scraps all views and fills forward from the anchor through
     * fillLayout.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "onLayoutChildren");

        // mSkipLayout is set by scrollToPosition and setPendingOffsets after they have filled or
        // scrolled directly, so the next pass is dropped once instead of redoing that work.
        if (mSkipLayout) {
            mSkipLayout = false;
            return;
        }
        
        // Saved for scrolls and position jumps that run outside this callback.
        mRecycler = recycler;
        mState = state;
        
        ensureLayoutState();
        
        if (mLayoutCallback != null) {
            mLayoutCallback.updateSecondarySpacing(this);            
            mLayoutCallback.updatePrimarySpacing(this);
        }

        // Pending offsets are resolved here because the host's measured size is known during
        // layout. A negative result is clamped to 0. When both offsets come out as 0, no replay is
        // needed, so scroll-to-start is cancelled.
        if (mHasPendingOffsets) {
            scrollX = (int) FlexNativeView.FlexUnits.resolve(mPendingOffsetX, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredWidth());
            scrollY = (int) FlexNativeView.FlexUnits.resolve(mPendingOffsetY, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredHeight());
            
            if (scrollX < 0) {
                scrollX = 0;
            }
            
            if (scrollY < 0) {
                scrollY = 0;
            }
            
            if (scrollX == 0 && scrollY == 0) {
                mScrollToStartPending = false;
            }

            mHasPendingOffsets = false;
        }
        
        // Lower bounds are re-resolved on every pass. An upper bound of -1 is skipped, leaving
        // mMaxScrollX/Y at -1 so the end-reach check falls back to the last-child test.
        mMinScrollX = (int) FlexNativeView.FlexUnits.resolve(mLowerBoundX, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredWidth());
        mMinScrollY = (int) FlexNativeView.FlexUnits.resolve(mLowerBoundY, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredHeight());
        
        if (mUpperBoundX != -1) {
            mMaxScrollX = (int) FlexNativeView.FlexUnits.resolve(mUpperBoundX, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredWidth());
        }
        
        if (mUpperBoundY != -1) {
            mMaxScrollY = (int) FlexNativeView.FlexUnits.resolve(mUpperBoundY, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredHeight());
        }

        // Empty state
        if (mState.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        
        // The anchor is rebuilt from scratch each pass; its layout-from-end flag follows
        // mShouldReverseLayout unless a pending position overrides it.
        mAnchorInfo.reset();
        
        mAnchorInfo.mLayoutFromEnd = mShouldReverseLayout;
        
        boolean anchorFromPending = false;
        
        if (!state.isPreLayout() && mPendingScrollPosition != RecyclerView.NO_POSITION) // not pre-layout and have pendingScrollPosition.
        {
            if (mPendingScrollPosition < 0 || mPendingScrollPosition >= state.getItemCount())
            {
                // the pending position is not valid: clear it.
                mPendingScrollPosition = RecyclerView.NO_POSITION;
                KonyApplication.getKonyLoggerInstance().log(2, "KonyGridLayoutManager",
                        "ignoring invalid scroll position " + mPendingScrollPosition);
                 
            } else {

                // A valid pending position is always laid out forward from the padded start.
                mAnchorInfo.mPosition = mPendingScrollPosition;
                mAnchorInfo.mLayoutFromEnd = false;
                mAnchorInfo.mCoordinate = mOrientationHelper.getStartAfterPadding();
                anchorFromPending = true;
            }
        }
        
        // Anchor priority: a valid pending position, then a child found by
        // updateAnchorFromChildren, then position 0 at the padded start or end.
        if (anchorFromPending) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager",
                    "updated anchor info from pending information");
        } else if (updateAnchorFromChildren(recycler, state, mAnchorInfo)) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "updated anchor info from existing children");
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "deciding anchor info for fresh state");
            mAnchorInfo.mCoordinate = mAnchorInfo.mLayoutFromEnd ? mOrientationHelper.getEndAfterPadding() : mOrientationHelper.getStartAfterPadding();
            mAnchorInfo.mPosition = 0;
        }
        
        KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "Anchor info:" + mAnchorInfo);
        
        // All attached views are scrapped so the fill below can take them back from the recycler
        // for the same positions without fresh inflation.
        detachAndScrapAttachedViews(recycler);

        // fill towards the end, starting from the anchor
        mLayoutState.mAvailable = mOrientationHelper.getEndAfterPadding() - mAnchorInfo.mCoordinate; // total available region
        mLayoutState.mItemDirection = 1;
        mLayoutState.mCurrentPosition = mAnchorInfo.mPosition;
        mLayoutState.mLayoutDirection = 1;
        mLayoutState.mLayoutOffset = mAnchorInfo.mCoordinate;
        // Integer.MIN_VALUE tells fillLayout not to recycle anything, since a full pass has just
        // scrapped every view.
        mLayoutState.mScrollingOffset = Integer.MIN_VALUE;
        mLayoutState.mRemainingSpace = mOrientationHelper.getOrientationTotalSpace(); // remaining space on current row or column.
        mLayoutState.mCursor = mOrientationHelper.getStartPadding(); // x or y position based on orientation
        
        // Line state starts empty. mPendingRecycle stays false until the first line is completed,
        // so the pending-scroll checks in fillLayout wait for that line.
        mLayoutState.mLineMaxSize = 0;
        mLayoutState.mLineItems.clear();        
        mPendingRecycle = false;
        
        fillLayout(recycler, mLayoutState, state);
    }
    
    /**
     * Adds views until the available space is used up and no pending scroll remains, or until
     * items run out. It returns the pixels filled, which is the starting mAvailable minus what
     * remains; for example, 1000 at the start and -50 at the end returns 1050. Forward fills
     * measure fresh views and pack them into lines. Reverse fills replay geometry cached by
     * earlier forward fills.
     */
    private int fillLayout(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state)
    {
        int start = layoutState.mAvailable;
        
        // Only scroll-driven fills carry a scrolling offset. If the existing space exceeded the
        // request (mAvailable negative), the recyclable distance shrinks by that surplus before
        // views leaving the viewport are recycled.
        if (layoutState.mScrollingOffset != Integer.MIN_VALUE) {

            if (layoutState.mAvailable < 0) {
                layoutState.mScrollingOffset += layoutState.mAvailable;
            }
            
            recycleByLayoutState(recycler, layoutState);
        }

        // A pending scroll keeps the loop running even with no space left, so lines beyond the
        // viewport can be laid out and recycled until the target is reached.
        while ((layoutState.mAvailable > 0 || mScrollToStartPending || mScrollToEndPending) && layoutState.hasMore(state))
        {
            // Evaluated only once per completed line, because mPendingRecycle is set by finishRow
            // and cleared here.
            if (mScrollToStartPending && mLayoutState.mAllItems.size() > 0 && mPendingRecycle)
            {
                mPendingRecycle = false;
                
                int scrollEndOffset = mLayoutState.mLayoutOffset;
                boolean mRecyclerFlag = false;
                
                // When the space is used up, a viewport's worth is granted again so the replay can
                // continue.
                if (mLayoutState.mAvailable <= 0) {
                    mRecyclerFlag = true;
                    mLayoutState.mAvailable = mOrientationHelper.getEndAfterPadding();
                }
                
                // While the laid-out lines still end before the target scroll, every attached view
                // is recycled, and only the cached geometry survives. Once the offset reaches
                // scroll plus viewport, children are shifted back by the scroll and filling stops.
                // For example, with scrollY 2500 and a padded end of 1000, this stops at offset
                // 3500 and shifts children by -2500.
                if (scrollEndOffset < getPrimaryScroll() && mRecyclerFlag && layoutState.hasMore(state)) {
                    removeAndRecycleAllViews(recycler);
                } else if (scrollEndOffset >= getPrimaryScroll()
                        + mOrientationHelper.getEndAfterPadding()) {
                    mScrollToStartPending = false;
                    mOrientationHelper.offsetChildren(-getPrimaryScroll());
                    break;
                }
            }

            // Replays forward until the target position has been laid out. Views are recycled
            // while the target is still ahead and the space has run out, and the end flag clears
            // once the target is passed.
            if (mScrollToEndPending && mLayoutState.mAllItems.size() > 0 && mPendingRecycle)
            {
                mPendingRecycle = false;

                boolean mRecyclerFlag = false;
                
                if (mLayoutState.mAvailable <= 0) {
                    mRecyclerFlag = true;
                    mLayoutState.mAvailable = mOrientationHelper.getEndAfterPadding();
                }
                
                if (mLayoutState.mCurrentPosition <= mEndTargetPosition && mRecyclerFlag) {
                    removeAndRecycleAllViews(recycler);
                } else if (mLayoutState.mCurrentPosition > mEndTargetPosition) {
                    mScrollToEndPending = false;
                }
                
                // Once the target is passed, the scroll is taken from its cached rectangle. If
                // every item has been laid out, the far edge of the content is aligned to the
                // total space; otherwise the target's start goes to the origin. For example, right
                // 4200 with center offset 10 and total space 1000 gives scrollX 3210.
                // Scroll-to-start then takes over to fill up to that scroll.
                if (mLayoutState.mCurrentPosition > mEndTargetPosition) {
                    ItemInfo endItem = mLayoutState.mAllItems.get(mEndTargetPosition);
                    if (mOrientation == 1) {
                        if (mLayoutState.mCurrentPosition == state.getItemCount())
                             scrollX = endItem.right + endItem.mCenterOffset - mOrientationHelper.getTotalSpace();
                        else
                            scrollX = endItem.left;
                    } else {
                        if (mLayoutState.mCurrentPosition == state.getItemCount()) {
                            scrollY = endItem.bottom + endItem.mCenterOffset - mOrientationHelper.getTotalSpace();
                        } else {
                            scrollY = endItem.top;
                        }
                    }
                    mScrollToStartPending = true;
                }
            }
 
            // get child
            View view = layoutState.next(recycler);
            // Forward fills build a new ItemInfo; the reverse branch reuses the cached one
            // instead.
            ItemInfo info = new ItemInfo();
            
            // measure child
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The change is made on the view's own layout params, so it persists for that view.
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.width = getWidth();
            
            measureChildWithMargins(view, 0, 0);
            
            if (layoutState.mLayoutDirection == 1)
            {
                // mMeasurementInOther is the cross-axis size that fills a line; mMeasurement is
                // the scroll-axis size that decides the line's thickness.
                info.mMeasurementInOther = mOrientationHelper.getDecoratedMeasurementInOther(view);
                info.mMeasurement = mOrientationHelper.getDecoratedMeasurement(view);
                layoutState.mRemainingSpace -= info.mMeasurementInOther;


                if (layoutState.mRemainingSpace < 0) // Row shift
                {
                    
                    if (layoutState.mLineItems.size() > 0) {
                        //fill extra space in current row only in case when items on current row exists.
                        finishRow(1);                        
                        layoutState.mAvailable -= layoutState.mLineMaxSize; // reduce available space
                    }
                    
                    // With no space left, or with a pending scroll that must check the
                    // just-finished line first, the overflowing view is returned. The position is
                    // stepped back so that next() fetches the same item again.
                    if (layoutState.mAvailable <= 0 
                            || mScrollToStartPending && mPendingRecycle
                            || mScrollToEndPending && mPendingRecycle) {
                        recycler.recycleView(view);
                        layoutState.mCurrentPosition -= 1;
                        continue;
                    }
                    addView(view);
                }
                else
                {
                    addView(view);
                }
                
                // The item fits on the current line. For example, with 1000 of cross space and
                // 400-wide items, the first leaves 600 and the second leaves 200. The third drives
                // the space to -200 and takes the line-shift path.
                if (layoutState.mRemainingSpace >= 0)
                {
                    if (info.mMeasurement > layoutState.mLineMaxSize) {
                        layoutState.mLineMaxSize = info.mMeasurement;
                    }
                    
                    // When scrolling vertically the cursor is an x coordinate and the layout
                    // offset a y coordinate; when scrolling horizontally they swap.
                    if (mOrientation == 2)
                    {
                        info.left = layoutState.mCursor;
                        info.right = info.left + info.mMeasurementInOther;
                        info.top = layoutState.mLayoutOffset;
                        info.bottom = layoutState.mLayoutOffset + info.mMeasurement;
                    }
                    else
                    {
                        info.top = layoutState.mCursor;
                        info.bottom = info.top + info.mMeasurementInOther;
                        info.left = layoutState.mLayoutOffset;
                        info.right = info.left + info.mMeasurement;
                    }
                    
                    layoutState.mCursor += info.mMeasurementInOther;
                    layoutState.mLineItems.put(getPosition(view), info);
                    
                    // A line is closed when it is exactly full or when this was the last adapter
                    // item. The offset then advances by the line's tallest item.
                    if (layoutState.mRemainingSpace == 0  || !layoutState.hasMore(state)) // reached end
                    {
                        finishRow(1);
                        layoutState.mRemainingSpace = mOrientationHelper.getOrientationTotalSpace();
                        layoutState.mAvailable -= layoutState.mLineMaxSize;
                        layoutState.mLayoutOffset += layoutState.mLineMaxSize;
                        layoutState.mCursor = mOrientationHelper.getStartPadding();
                        layoutState.mLineMaxSize = 0;
                    }
                    continue;
                }

                // This item starts a new line. An item wider than the cross space is clamped to
                // the full cross space with 0 remaining, so it sits alone on its line.
                layoutState.mRemainingSpace = mOrientationHelper.getOrientationTotalSpace() - info.mMeasurementInOther;
                if (layoutState.mRemainingSpace < 0) {
                    layoutState.mRemainingSpace = 0;
                    info.mMeasurementInOther = mOrientationHelper.getOrientationTotalSpace();
                }
                
                // Here mLineMaxSize still holds the previous line's size, because the line-shift
                // path does not reset it. For example, if row 1 held items 120 and 150 high, the
                // offset advances by 150 before this item is placed.
                layoutState.mLayoutOffset += layoutState.mLineMaxSize;
                layoutState.mLineMaxSize = info.mMeasurement; // first item in row dictates the size
                layoutState.mLineItems.put(getPosition(view), info);

                
                if (mOrientation == 2)
                {
                    // new row new column : reset x
                    info.left = mOrientationHelper.getStartPadding();
                    info.right = info.left + info.mMeasurementInOther;
                    info.top = layoutState.mLayoutOffset;
                    info.bottom = info.top + info.mMeasurement;
                }
                else
                {
                    // new row new column : reset y
                    info.top = mOrientationHelper.getStartPadding();
                    info.bottom = info.top + info.mMeasurementInOther;                   
                    info.left = layoutState.mLayoutOffset;
                    info.right = info.left + info.mMeasurement;                    
                }
                
                layoutState.mCursor = mOrientationHelper.getStartPadding();
                layoutState.mCursor += info.mMeasurementInOther;

                // If more items remain and the line still has room, the next item joins this line;
                // otherwise this single-item line is closed now.
                if (layoutState.hasMore(state) && layoutState.mRemainingSpace != 0) {
                    continue;
                }
                
                finishRow(1);
                
                layoutState.mAvailable -= layoutState.mLineMaxSize;
                layoutState.mRemainingSpace = mOrientationHelper
                        .getOrientationTotalSpace();
                layoutState.mLayoutOffset += layoutState.mLineMaxSize;
                layoutState.mCursor = mOrientationHelper.getStartPadding();
                layoutState.mLineMaxSize = 0;
            }
            else
            {
                // Reverse fills replay the cached entry, whose mLineSize and mLineStart were
                // recorded by finishRow on a forward pass. The item must therefore have been laid
                // out forward before.
                ItemInfo info_ = layoutState.mAllItems.get(getPosition(view));
                layoutState.mLineMaxSize = info_.mLineSize;
                
                // A line start offset of 0 marks the start of a new reverse line. The cursor then
                // begins at the line's recorded end, measured from the start padding, and walks
                // backwards. For example, padding 16 and mLineStart 816 give a cursor of 800; a
                // 400-wide item then spans 400..800.
                if (layoutState.mLineStartOffset == 0) {
                    layoutState.mLineStartOffset = info_.mLineStart -mOrientationHelper.getStartPadding();
                    layoutState.mRemainingSpace = layoutState.mLineStartOffset;
                    layoutState.mCursor = layoutState.mLineStartOffset;
                }
                
                layoutState.mRemainingSpace -= info_.mMeasurementInOther;
                               
                if (layoutState.mRemainingSpace < 0) // Row shift
                {
                    finishRow(-1);
                    layoutState.mAvailable -= layoutState.mLineMaxSize;
                    
                    // With no space left, the view is returned and the position is stepped forward
                    // to undo next()'s decrement.
                    if (layoutState.mAvailable <= 0) {
                        recycler.recycleView(view);
                        layoutState.mCurrentPosition += 1;
                        continue;
                    }
                    // Inserting at index 0 keeps child order matching position order, which
                    // findReferenceChild, recycling and updateLayoutState rely on.
                    addView(view, 0);
                } else { 
                    // One or many items.
                    addView(view, 0);
                }
                
                
                // In reverse, items are placed from the cursor toward the start padding, and the
                // layout offset marks the line's far edge, so the line spans offset minus line
                // size up to offset.
                if (layoutState.mRemainingSpace >= 0)
                {
                    if (mOrientation == 2)
                    {
                        info_.right = layoutState.mCursor;
                        info_.left = info_.right - info_.mMeasurementInOther;
                        layoutState.mCursor -= info_.mMeasurementInOther;                            
                        info_.top = layoutState.mLayoutOffset - layoutState.mLineMaxSize;
                        info_.bottom = info_.top + info_.mMeasurement;
                    } else {
                        info_.bottom = layoutState.mCursor;
                        info_.top = info_.bottom - info_.mMeasurementInOther;
                        layoutState.mCursor -=  info_.mMeasurementInOther ;
                        info_.left = layoutState.mLayoutOffset - layoutState.mLineMaxSize;
                        info_.right = info_.left + info_.mMeasurement;
                    }
                 
                    layoutState.mLineItems.put(getPosition(view), info_);
                    
                    // Reaching exactly 0 means the line start was reached; the line is finished,
                    // and the offset moves back by its size.
                    if (layoutState.mRemainingSpace == 0) // reached end
                    {
                        finishRow(-1);
                        layoutState.mAvailable -= layoutState.mLineMaxSize;
                        layoutState.mLayoutOffset -= layoutState.mLineMaxSize;
                        layoutState.mLineMaxSize = 0;
                        layoutState.mLineStartOffset = 0;
                    }
                    continue;
                }

                // new line element.
                layoutState.mLayoutOffset -= layoutState.mLineMaxSize;
                // The cursor and remaining space restart from this item's cached line end, exactly
                // as at the start of a reverse line.
                layoutState.mLineStartOffset = info_.mLineStart - mOrientationHelper.getStartPadding();
                layoutState.mRemainingSpace = layoutState.mLineStartOffset;
                layoutState.mCursor = layoutState.mLineStartOffset;
                layoutState.mRemainingSpace -= info_.mMeasurementInOther;

                if (mOrientation == 2)
                {
                    info_.right = layoutState.mCursor;
                    info_.left = info_.right - info_.mMeasurementInOther;
                    layoutState.mCursor -= info_.mMeasurementInOther;
                    info_.top = layoutState.mLayoutOffset - layoutState.mLineMaxSize;
                    info_.bottom = info_.top + info_.mMeasurement;
                } else {
                    info_.bottom = layoutState.mCursor;
                    info_.top = info_.bottom - info_.mMeasurementInOther;
                    layoutState.mCursor -= info_.mMeasurementInOther;
                    info_.left = layoutState.mLayoutOffset - layoutState.mLineMaxSize;
                    info_.right = info_.left + info_.mMeasurement;
                }
                 
                layoutState.mLineItems.put(getPosition(view), info_);
            }
        }

        
        // Applies the scroll replay. bottom is how far the laid-out content reaches past the
        // padded end, which is the largest scroll that still fills the viewport. For example,
        // content ending at 1800 with a padded end of 1000 gives 800, so a scrollY of 1200 is
        // clamped to 800 and children shift by -800.
        if (mScrollToStartPending)
        {
            mScrollToStartPending = false;
            int scrollStartOffset = mLayoutState.mLayoutOffset;            
            int bottom = scrollStartOffset - mOrientationHelper.getEndAfterPadding();

            // When every item is laid out and the first child still sits beyond bottom, children
            // are scrolled back by the difference so no gap is left at the end.
            if (!layoutState.hasMore(state) && bottom > 0) {
                int position = getPosition(getChildAt(0));
                ItemInfo startItem = mLayoutState.mAllItems.get(position);

                if (mOrientation == 2) {
                    
                    int navigateOffset = startItem.top - startItem.mCenterOffset;
                    if (navigateOffset > bottom) {
                        scrollByInternal(-(navigateOffset - bottom), false);
                    }
                } else {
                    int navigateOffset = startItem.left - startItem.mCenterOffset;
                    if (navigateOffset > bottom) {
                        scrollByInternal(-(navigateOffset - bottom), false);
                    }
                }
            }
            
            if (bottom > 0 && getPrimaryScroll() > bottom) {
                if (mOrientation == 2) {
                    scrollY = bottom;
                } else {
                    scrollX = bottom;
                }
                mOrientationHelper.offsetChildren(-getPrimaryScroll());
                
            } else {
                mOrientationHelper.offsetChildren(-getPrimaryScroll());
            }
        }
        
        // Covers a scroll-to-end whose target was reached without the in-loop handler running; the
        // same rectangle rule picks the scroll.
        if (mScrollToEndPending)
        {
            mScrollToEndPending = false;
            ItemInfo endItem = mLayoutState.mAllItems.get(mEndTargetPosition);
            if (mOrientation == 1) {
                if (mLayoutState.mCurrentPosition == state.getItemCount())
                    scrollX = endItem.right + endItem.mCenterOffset - mOrientationHelper.getTotalSpace();
                else
                    scrollX = endItem.left;
            } else {
                if (mLayoutState.mCurrentPosition == state.getItemCount()) {
                    scrollY = endItem.bottom + endItem.mCenterOffset - mOrientationHelper.getTotalSpace();
                } else {
                    scrollY = endItem.top;
                }
            }
            
            mOrientationHelper.offsetChildren(-getPrimaryScroll());
        }
        
        return start - layoutState.mAvailable;
    }
    
    /**
     * Scroll along the scrolling axis: scrollY for orientation 2, otherwise scrollX.
     */
    private int getPrimaryScroll()
    {
        return mOrientation == 2 ? scrollY : scrollX;
    }
    
    /**
     * Clearing the pending position here means a requested anchor applies to one completed layout
     * only.
     */
    @Override
    public void onLayoutCompleted(RecyclerView.State state)
    {
        super.onLayoutCompleted(state);
        mPendingScrollPosition = RecyclerView.NO_POSITION;
        mAnchorInfo.reset();
    }

    /**
     * If the target is at or beyond the last attached child and items remain, the layout is
     * extended forward in place. Otherwise everything is cleared, so the next layout replays from
     * position 0 with end-pending set until the target is passed. The in-place path sets
     * mSkipLayout so the following layout pass does not rebuild what this fill produced.
     */
    @Override
    public void scrollToPosition(int position)
    {
        mEndTargetPosition = position;
        mScrollToEndPending = true;

        if (layoutCompleted && getChildCount() > 0)
        {
            int last = getPosition(getLastChild());
            if (mEndTargetPosition >= last && mLayoutState.hasMore(mState)) {
                mSkipLayout = true;
                mLayoutState.mLayoutDirection = 1;
                // Asks for one viewport of new space beyond the last child's line, ignoring space
                // that already extends past the end.
                updateLayoutState(mLayoutState.mLayoutDirection, mOrientationHelper.getEndAfterPadding(), false);
                fillLayout(mRecycler, mLayoutState, mState);
            } else {
                clearLayout();
            }
        } else {
            clearLayout();
        }
    }
    
    /// <summary>
    /// Finishes current row and layouts current row items, adjusting offsets to position them evenly
    /// </summary>
    /// <param name="layoutDirection">Defines the layout direction</param>
    private void finishRow(int layoutDirection)
    {
        if (layoutDirection == 1)
        {
            // Cursor still includes the start padding, so this is the cross space left after the
            // line's last item.
            int space = mOrientationHelper.getOrientationTotalSpace() - mLayoutState.mCursor;
            int spaceAdjust = 0;
            
            // Tells fillLayout that a line has just completed, so its pending-scroll checks run.
            mPendingRecycle = true; 
            int factor = mLayoutState.mLineItems.size() - 1;
            
            View last = getChildAt(getChildCount() - 1);
            int lastindex = getPosition(last);
            
            // Spreading is skipped when the last attached child is the final adapter item, so the
            // final line stays packed at the start.
            if (lastindex != mState.getItemCount() - 1) {
                
                // A lone item is centered: 1000 of cross space and a 400-wide item give an
                // adjustment of 300.
                if (factor == 0) { // single item
                    ItemInfo child = mLayoutState.mLineItems.valueAt(0);
                    spaceAdjust = (mOrientationHelper.getOrientationTotalSpace() - child.mMeasurementInOther) / 2;
                    
                } else if (factor > 0 && space > 0) {
                    spaceAdjust = space / factor;
                }
            }
            
            int childCount = mLayoutState.mLineItems.size();
            for (int i = 0; i < childCount; i++)
            {
                int key = mLayoutState.mLineItems.keyAt(i);
                View view = findViewByPosition(key);
                
                ItemInfo viewRect = mLayoutState.mLineItems.get(key);
                viewRect.mLineSize = mLayoutState.mLineMaxSize;
                viewRect.mLineStart = mLayoutState.mCursor;
                // Centers the item within the line's thickness: a 150 line and a 120 item give an
                // offset of 15. Recycling, anchors and edge tests subtract or add it to recover
                // the line slot.
                viewRect.mCenterOffset = (mLayoutState.mLineMaxSize - viewRect.mMeasurement) / 2;
                
                if (childCount == 1) {
                    viewRect.mSpacing = 1 * spaceAdjust;
                } else {
                    viewRect.mSpacing = i * spaceAdjust;
                }
                
                // Orientation 1 scrolls horizontally, so centering moves x and spacing moves y;
                // orientation 2 swaps them.
                if (mOrientation == 1) {
                    viewRect.left += viewRect.mCenterOffset;
                    viewRect.right += viewRect.mCenterOffset;
                    viewRect.top += viewRect.mSpacing;
                    viewRect.bottom += viewRect.mSpacing;
                    
                } else {
                    viewRect.left += viewRect.mSpacing;
                    viewRect.right += viewRect.mSpacing;
                    viewRect.top += viewRect.mCenterOffset;
                    viewRect.bottom += viewRect.mCenterOffset;
                }
               
                layoutDecorated(view, viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
                notifyItemBound(key, view);
                // Only forward lines write to the cache. The reverse branch below adjusts entries
                // that were taken from this cache.
                mLayoutState.mAllItems.put(key, viewRect);
            }
        } 
        else 
        {
            // The reverse line measures its leftover from mLineStartOffset and spreads it without
            // the last-item check.
            int space = mOrientationHelper.getOrientationTotalSpace() - mLayoutState.mLineStartOffset;
            int spaceAdjust = 0;
            int factor = mLayoutState.mLineItems.size() - 1;
            
            if (factor == 0) { // single item
                ItemInfo child = mLayoutState.mLineItems.valueAt(0);
                spaceAdjust = (mOrientationHelper.getOrientationTotalSpace() - child.mMeasurementInOther) / 2;
                
            } else if (factor > 0 && space > 0) {
                spaceAdjust = space / factor;
            } 

            int childCount = mLayoutState.mLineItems.size();
            for (int i = 0; i < childCount; i++)
            {
                int key = mLayoutState.mLineItems.keyAt(i);
                View view = findViewByPosition(key);
                
                ItemInfo viewRect = mLayoutState.mLineItems.get(key);
                viewRect.mCenterOffset = (mLayoutState.mLineMaxSize - viewRect.mMeasurement) / 2;
                
                if (childCount == 1) {
                    viewRect.mSpacing = 1 * spaceAdjust;
                } else {
                    viewRect.mSpacing = i * spaceAdjust;
                }
                
                if (mOrientation == 1) {
                    viewRect.left += viewRect.mCenterOffset;
                    viewRect.right += viewRect.mCenterOffset;
                    viewRect.top += viewRect.mSpacing;
                    viewRect.bottom += viewRect.mSpacing;
                } else {
                    viewRect.left += viewRect.mSpacing;
                    viewRect.right += viewRect.mSpacing;
                    viewRect.top += viewRect.mCenterOffset;
                    viewRect.bottom += viewRect.mCenterOffset;
                }
                
                layoutDecorated(view, viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
                notifyItemBound(key, view);
            }
        }
        
        // Empties the line buffer so the next line starts with no items.
        mLayoutState.mLineItems.clear();
    }
    
    /**
     * Recycles the views that a scroll of mScrollingOffset pixels will move out of view, using
     * each view's line slot (decorated edge widened by its centering offset). When scrolling
     * toward the end, it removes the leading children up to the first one whose slot ends beyond
     * the offset. When scrolling toward the start, it removes the trailing children after the last
     * one whose slot starts before the end minus the offset. A negative offset only logs.
     */
    private void recycleByLayoutState(RecyclerView.Recycler recycler, LayoutState layoutState)
    {
        if (layoutState.mLayoutDirection == -1) {
            final int childCount = getChildCount(); 
            if (layoutState.mScrollingOffset >= 0) {
                int limit = mOrientationHelper.getEnd() - layoutState.mScrollingOffset;
                for (int i = childCount - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    int position = getPosition(child);
                    ItemInfo info = mLayoutState.mAllItems.get(position);
                    int farEdge = mOrientationHelper.getDecoratedStart(child) - info.mCenterOffset;
                    if (farEdge < limit) {
                        recycleRange(recycler, childCount - 1, i);
                        break;
                    }
                }
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager",
                        "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
            }
        } else {
            int distance = layoutState.mScrollingOffset;

            if (distance >= 0) {
                final int childCount = getChildCount(); 
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    
                    int position = getPosition(child);
                    ItemInfo info = mLayoutState.mAllItems.get(position);
                    
                    int farEdge = mOrientationHelper.getDecoratedEnd(child) + info.mCenterOffset;
                    if (farEdge > distance) {
                        recycleRange(recycler, 0, i);
                        break;
                    }
                }
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager",
                        "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
            }
        }
    }
    
    /**
     * Removes from the highest index downward so the lower indices stay valid during removal. An
     * increasing range removes [start, end): (0, 3) removes 2, 1, 0. A decreasing range removes
     * (end, start]: (9, 6) removes 9, 8, 7. Equal indices remove nothing.
     */
    private void recycleRange(RecyclerView.Recycler recycler, int startIndex, int endIndex)
    {
        
        if (startIndex == endIndex) {
            return;
        }
        
        KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "Recycling " + Math.abs(startIndex - endIndex) + " items");        
        
        if (endIndex > startIndex) {
            for (int i = endIndex - 1; i >= startIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        } else {
            for (int i = startIndex; i > endIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }
    
    /// <summary>
    /// Lazily create the LayoutState and the orientation helper
    /// </summary>
    private void ensureLayoutState()
    {
        if (mLayoutState == null) {
            mLayoutState = new LayoutState();
        }
        
        if (mOrientationHelper == null)
        {
            mOrientationHelper = OrientationHelper.createOrientationHelper(this, mOrientation);
        }
    }

    /**
     * Returns true only for orientation 2, and also updates both scrollable flags so
     * isVerticalScrollable and isHorizontalScrollable agree with it.
     */
    public boolean canScrollVertically()
    {
        if (mOrientation == 2) {
            mCanScrollVertically = true;
            mCanScrollHorizontally = false;
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true only for orientation 1, updating the scrollable flags the same way.
     */
    public boolean canScrollHorizontally()
    {
        if (mOrientation == 1) {
            mCanScrollHorizontally = true;
            mCanScrollVertically = false;
            return true;
        }
        
        return false;
    }
    
    @Override
    public int getHorizontalOffset()
    {
        return scrollX;
    }

    @Override
    public int getVerticalOffset()
    {
        return scrollY;
    }
    
    /**
     * Stores only the offset on the scrolling axis. After the first layout it scrolls at once;
     * before that it defers to onLayoutChildren, which resolves the offset and replays the fill
     * through scroll-to-start.
     */
    @Override
    public void setPendingOffsets(long offsetX, long offsetY) {
        
        if (mOrientation == 1) {
            mPendingOffsetX = offsetX;
        } else {
            mPendingOffsetY = offsetY;
        }

        if (layoutCompleted) {

            int x = (int) FlexNativeView.FlexUnits.resolve(mPendingOffsetX, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredWidth());
            int y = (int) FlexNativeView.FlexUnits.resolve(mPendingOffsetY, FlexNativeView.FlexUnits.UNIT_DP, mHost.getMeasuredHeight());
            
            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }
            
            if (mOrientation == 1) {
                // The delta is simply the target minus the current scroll: target 500 from 300
                // gives +200, and target 100 gives -200.
                int delta = x > scrollX ? x - scrollX : -(scrollX - x);
                if (delta != 0 && getChildCount() > 0) {
                    mSkipLayout = true;
                }
                // scrollByInternal may consume less than the delta at the end of the content, so
                // only the consumed amount is added.
                int consumed = scrollByInternal(delta, true);
                scrollX += consumed;

            } else if (mOrientation == 2) {
                int delta = y > scrollY ? y - scrollY : -(scrollY - y);
                if (delta != 0 && getChildCount() > 0) {
                    mSkipLayout = true;
                }
                int consumed = scrollByInternal(delta, true);
                scrollY += consumed;
            }

        } else {
            mScrollToStartPending = true;
            mHasPendingOffsets = true;    
        }
    }

    /**
     * A blocked host scroller consumes nothing. Start is reported when an upward scroll crosses
     * mMinScrollY from above, and end when a downward scroll crosses mMaxScrollY. For example,
     * with a minimum of 0, a last scroll of 40 and dy -60, the scroll stops at 0 and onReachStart
     * fires.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        
        if ((mHost.mScroller != null) && (mHost.mScroller.isBlocked()))
            return 0;
        
        mScrollAxis = 1;
        int consumed = scrollByInternal(dy, true);
        scrollY += consumed;
        
        if (mScrollListener != null  && mCanScrollVertically) {
            if (dy < 0 && mLastScrollY > mMinScrollY && mMinScrollY >= scrollY) {
                mScrollListener.onReachStart(mScrollAxis);
                
            } else if (dy > 0 && mLastScrollY < mMaxScrollY && scrollY >= mMaxScrollY) {
                mScrollListener.onReachEnd(mScrollAxis);
            }
            
            // Without an upper bound, end is reported once every item is laid out and the last
            // child's bottom lines up with the padded end.
            if (mMaxScrollY == -1 && (mLayoutState.mCurrentPosition == state.getItemCount()) && getChildCount() > 0) {
                View last = getChildAt(getChildCount() - 1);
                int bottom = getDecoratedBottom(last);
                if (bottom == mOrientationHelper.getEndAfterPadding()) {
                    mScrollListener.onReachEnd(mScrollAxis);
                }
            }
            // Tracked only while a listener is set, since it exists solely for crossing detection.
            mLastScrollY = scrollY;
        }
        
        return consumed;
    }

    /**
     * Horizontal counterpart of scrollVerticallyBy; the end crossing is checked only when an upper
     * bound has been resolved.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        if ((mHost.mScroller != null) && (mHost.mScroller.isBlocked()))
            return 0;

        mScrollAxis = 0;
        int consumed = scrollByInternal(dx, true);
        scrollX += consumed;
        
        if (mScrollListener != null  && mCanScrollHorizontally) {
            if (dx < 0 && mLastScrollX > mMinScrollX && mMinScrollX >= scrollX) {
                mScrollListener.onReachStart(mScrollAxis);
                
            } else if (dx > 0 && mMaxScrollX != -1 && mLastScrollX < mMaxScrollX && scrollX >= mMaxScrollX) {
                mScrollListener.onReachEnd(mScrollAxis);
            }
            
            if (mMaxScrollX == -1 && (mLayoutState.mCurrentPosition == state.getItemCount()) && getChildCount() > 0) {
                View last = getChildAt(getChildCount() - 1);
                int right = getDecoratedRight(last);
                if (right == mOrientationHelper.getEndAfterPadding()) {
                    mScrollListener.onReachEnd(mScrollAxis);
                }
            }
            mLastScrollX = scrollX;
        }        
        
        return consumed;
    }
    
    /**
     * Fills in the scroll direction and shifts the children. consumed is the space already past
     * the edge plus the pixels newly filled. For example, dt 300 with 100 already past the edge
     * and 120 filled gives 220, so the scroll is limited to 220. animate is passed as
     * canUseExistingSpace.
     */
    private int scrollByInternal(int dt, boolean animate)
    {
        if (this.getChildCount() == 0 || dt == 0) {
            return 0;
        }
        
        ensureLayoutState();
        
        final int layoutDirection = dt > 0 ? 1 : -1;
        final int absDt = Math.abs(dt);
        
        updateLayoutState(layoutDirection, absDt, animate);
        
        final int consumed = mLayoutState.mScrollingOffset + fillLayout(mRecycler, mLayoutState, mState);

        // Zero or negative consumption marks the scrolling axis as not scrollable, until a later
        // scroll consumes something.
        if (consumed <= 0) {
            if (mOrientation == 2) {
                mCanScrollVertically = false;
            } else {
                mCanScrollHorizontally = false;
            }
            
        } else {
            if (mOrientation == 2) {
                mCanScrollVertically = true;
            } else {
                mCanScrollHorizontally = true;
            }
        }
        
        if (consumed < 0) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyGridLayoutManager", "Don't have any more elements to scroll");
            return 0;
        }
        
        // Returns the full request when enough was consumed; otherwise the consumed amount with
        // the request's sign.
        final int scrolled = absDt > consumed ? layoutDirection * consumed : dt;

        mOrientationHelper.offsetChildren(-scrolled);        
        return scrolled;
    }
    
    /**
     * Pixel reach bounds resolved in onLayoutChildren, and the scroll values from the previous
     * scroll used to detect crossings. A maximum of -1 means no upper bound.
     */
    private int mMinScrollX = 0;
    private int mMinScrollY = 0;
    private int mMaxScrollX = -1;
    private int mMaxScrollY = -1;
    private int mLastScrollX = 0;
    private int mLastScrollY = 0;

    @Override
    public boolean isHorizontalScrollable()
    {
        return mCanScrollHorizontally;
    }
    
    @Override
    public boolean isVerticalScrollable()
    {
        return mCanScrollVertically;
    }

    /**
     * The values are stored in flex units and only take effect when the next onLayoutChildren
     * resolves them.
     */
    @Override
    public void setLowerBounds(long x, long y)
    {
        mLowerBoundX  = x;
        mLowerBoundY  = y;
    }

    @Override
    public void setUpperBounds(long x, long y)
    {
        mUpperBoundX  = x;
        mUpperBoundY  = y;
    }

    @Override
    public void setScrollListener(LayoutListeners.ScrollReachListener scrollListener)
    {
         mScrollListener = scrollListener;
    }

    @Override
    public void onChildAttachedHook(View childView) { }


    /// <summary>
    /// Helper class that keeps temporary state while LayoutManager is filling
    /// out the empty area.
    /// </summary>
    static final class LayoutState
    {
        /**
         * Scroll-axis coordinate of the line being built: its start edge when filling forward, its
         * far edge when filling in reverse.
         */
        int mLayoutOffset;
        
        /// <summary>
        /// X (if vertical orientation) or Y (if horizontal orientation)
        /// coordinate of the current item.
        /// </summary>
        int mCursor;        

        /// <summary>
        /// Start offset of the current line while laying out towards the start
        /// </summary>
        int mLineStartOffset = 0;
        
        /// <summary>
        /// Defines a size of the current line. Since row can contain items of
        /// different size, it is measured based on direction.
        /// </summary>
        int mLineMaxSize = 0;
        
        /// <summary>
        /// Remaining space on current row.
        /// </summary>
        int mRemainingSpace;
        
        /// <summary>
        /// Index of the next item to layout
        /// </summary>
        int mCurrentPosition;

        /// <summary>
        /// Amount of available space in layout direction
        /// </summary>
        int mAvailable;
        
        /// <summary>
        /// Position offset for item lookup
        /// </summary>
        int mItemDirection;
        
        /// <summary>
        /// Offset used for scrolling
        /// </summary>
        int mScrollingOffset;
                
        /// <summary>
        /// Layout direction. Usually START or END
        /// </summary>
        int mLayoutDirection;
        
        /**
         * mLineItems holds the current line's items by position and is emptied by finishRow.
         * mAllItems keeps every forward-placed item's geometry across scrolls, until an item
         * change or clearLayout clears it.
         */
        protected SparseArray<ItemInfo> mLineItems = new SparseArray<ItemInfo>();
        protected SparseArray<ItemInfo> mAllItems = new SparseArray<ItemInfo>();

        /// <summary>
        /// Gets the view for the next element that we should layout. Also
        /// updates current item index to the next item, based on
        /// mItemDirection.
        /// </summary>
        /// <returns><see cref="View"/> of the next element.</returns>
        View next(RecyclerView.Recycler recycler)
        {
            final View view = recycler.getViewForPosition(mCurrentPosition);
            mCurrentPosition += mItemDirection;
            return view;
        }

        /// <summary>
        /// <value>True</value> if there are more views to layout.
        /// </summary>
        final boolean hasMore(RecyclerView.State state)
        {
            return mCurrentPosition >= 0 && mCurrentPosition < state.getItemCount();
        }        
    }    

    /// <summary>
    /// Prepares the layout state for filling in the given direction.
    /// </summary>
    private void updateLayoutState(int layoutDirection, int requiredSpace, boolean canUseExistingSpace)
    {
        mLayoutState.mLayoutDirection = layoutDirection;
        int scrollingOffset = 0;
        
        if (layoutDirection == 1)
        {
            // A forward fill resumes after the last child, at its line's far edge. scrollingOffset
            // is how far that line already extends past the padded end; for example, a line ending
            // at 1100 against a padded end of 1000 gives 100.
            final View child = getLastChild();
            int position = getPosition(child);
            mLayoutState.mItemDirection = 1;

            // get the cached item.
            ItemInfo info = mLayoutState.mAllItems.get(position);

            // Calculate the current scroll offset.
            scrollingOffset = mOrientationHelper.getDecoratedEnd(child) + info.mCenterOffset
                    - mOrientationHelper.getEndAfterPadding();
            
            mLayoutState.mRemainingSpace = mOrientationHelper.getOrientationTotalSpace();
            mLayoutState.mCursor = mOrientationHelper.getStartPadding();
            
            mLayoutState.mLayoutOffset = mOrientationHelper.getDecoratedEnd(child) + info.mCenterOffset; 
            mLayoutState.mCurrentPosition = position + mLayoutState.mItemDirection;
            
            mLayoutState.mLineMaxSize = 0;
            mLayoutState.mLineStartOffset = 0;
        } else {
            // A reverse fill resumes before the first child. The cursor starts from the previous
            // position's cached line end; if that entry is missing it starts at 0, and fillLayout
            // then derives it from the item itself.
            final View child = getChildAt(0);
            final int position = getPosition(child);

            mLayoutState.mItemDirection = -1;
            mLayoutState.mCurrentPosition = position + mLayoutState.mItemDirection;

            ItemInfo info = mLayoutState.mAllItems.get(position);
            // Calculate the current scroll offset.
            scrollingOffset = -mOrientationHelper.getDecoratedStart(child) + info.mCenterOffset
                    + mOrientationHelper.getStartAfterPadding();
            
            ItemInfo firstItem = mLayoutState.mAllItems.get(mLayoutState.mCurrentPosition);
            int offset = 0;
            if (firstItem != null) {
                offset = firstItem.mLineStart - mOrientationHelper.getStartPadding();
            }
            mLayoutState.mLineStartOffset = offset;
            mLayoutState.mRemainingSpace = offset;
            mLayoutState.mCursor = offset;
            mLayoutState.mLayoutOffset = mOrientationHelper.getDecoratedStart(child) - info.mCenterOffset;
        }
        
        mLayoutState.mAvailable = requiredSpace;
        
        // Space already present beyond the edge counts toward the request: a request of 300 with
        // 100 present leaves 200 to fill.
        if (canUseExistingSpace) {
            mLayoutState.mAvailable -= scrollingOffset;
        }
        
        mLayoutState.mScrollingOffset = scrollingOffset;
    }
    
    private View getLastChild()
    {
        return getChildAt(getChildCount() - 1);
    }
    
    @Override    
    public void setItemCallback(LayoutListeners.ItemClickListener listener) {
        mItemCallback = listener;
    }

    @Override
    public int getOrientationType() {
        return mOrientation;
    }

    private LayoutListeners.ItemClickListener mItemCallback;
        
    /**
     * Called for every item each time its line is laid out, and passes the position to
     * onItemClick. The view tag must be a SegAdapterBase.RowHolder.
     */
    private void notifyItemBound(int key, View view)
    {
        SegAdapterBase.RowHolder itemTag = (SegAdapterBase.RowHolder) view.getTag();
        
        if (mItemCallback != null) {
            com.solvavo.api.ui.ContainerWidget widget = itemTag.templateWidget;
            mItemCallback.onItemClick(key);
        }
    }

    public int getOrientationTotalSpace() {
        return mOrientationHelper.getOrientationTotalSpace();        
    }

    public int getTotalSpace() {
        return mOrientationHelper.getTotalSpace();
    }

    /**
     * True only when position 0 is attached first and its left edge, widened by its centering
     * offset, is not left of 0.
     */
    @Override
    public boolean isAtLeftEdge()
    {
        View first = getChildAt(0);
        int firstIndex = getPosition(first);
        
        if (firstIndex == 0) 
        {
            ItemInfo info = mLayoutState.mAllItems.get(firstIndex);
            int firSpace = first.getLeft() - info.mCenterOffset;

            if (firSpace >= 0) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public boolean isAtTopEdge()
    {
        View first = getChildAt(0);
        int firstIndex = getPosition(first);
        
        if (firstIndex == 0) 
        {
            ItemInfo info = mLayoutState.mAllItems.get(firstIndex);
            int firSpace = first.getTop() - info.mCenterOffset;

            if (firSpace >= 0) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * True only when the last adapter item is attached and its line slot ends within the padded
     * end; isAtBottomEdge applies the same test to the bottom edge.
     */
    @Override
    public boolean isAtRightEdge()
    {
        View last = getLastChild();
        int lastIndex = getPosition(last);
        if (lastIndex == mState.getItemCount() - 1)
        {
            ItemInfo info = mLayoutState.mAllItems.get(lastIndex);
            int endSpace = getDecoratedRight(last) + info.mCenterOffset;
            if (endSpace <= mOrientationHelper.getEndAfterPadding()) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public boolean isAtBottomEdge()
    {
        View last = getLastChild();
        int lastIndex = getPosition(last);
        if (lastIndex == mState.getItemCount() - 1)
        {
            ItemInfo info = mLayoutState.mAllItems.get(lastIndex);
            int endSpace = getDecoratedBottom(last) + info.mCenterOffset;
            if (endSpace <= mOrientationHelper.getEndAfterPadding()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Per-item geometry. mMeasurement is the scroll-axis size and mMeasurementInOther the
     * cross-axis size. mCenterOffset, mLineSize, mLineStart and mSpacing are filled in by
     * finishRow. The rectangle is as placed during a fill; offsetChildren later moves the views
     * but not these values, so live positions are always read from the views.
     */
    public static final class ItemInfo
    {
        public int mMeasurement;
        public int mMeasurementInOther;
        
        public int mCenterOffset;
        public int mLineSize;
        public int mLineStart;
        public int mSpacing;
        
        public int top;
        public int left;
        public int right;
        public int bottom;
        
        protected ItemInfo() {}
    }

    /**
     * Keeps the important variables from the current layout. Needed for
     * getting the anchor point during scrolling
     */
    final class AnchorInfo
    {
        int mCoordinate;
        int mPosition;
        boolean mLayoutFromEnd;

        /**
         * NO_POSITION and Integer.MIN_VALUE mark an anchor that has not been chosen yet.
         */
        final void reset()
        {
            mPosition = RecyclerView.NO_POSITION;
            mCoordinate = Integer.MIN_VALUE;
            mLayoutFromEnd = false;
        }

        @Override
        public String toString()
        {
            return "AnchorInfo{" + "mPosition=" + mPosition + ", mCoordinate="
                    + mCoordinate + ", mLayoutFromEnd=" + mLayoutFromEnd + '}';
        }

        /**
         * Takes the anchor from a child's line slot: the start edge minus centering, or when
         * laying out from the end, the end edge plus centering and the helper's total space
         * change. While the host scroller is moving, the host's anchor coordinate replaces it, and
         * that override is kept for one more call after the scroller turns idle.
         */
        public void assignFromView(View view)
        {
            mPosition = getPosition(view);
            ItemInfo info = mLayoutState.mAllItems.get(mPosition);
            
            if (mLayoutFromEnd) {
                mCoordinate = mOrientationHelper.getDecoratedEnd(view) + info.mCenterOffset + mOrientationHelper.getTotalSpaceChange();
            } else {
                mCoordinate = mOrientationHelper.getDecoratedStart(view) - info.mCenterOffset;
            }

            if (mHost.mScroller != null) {
                
                if (mHost.mScroller.getState() != RecyclerView.SCROLL_STATE_IDLE) {
                    
                    if (mOrientation == 2) {
                        mCoordinate = mHost.mAnchorCoordinateY;
                    } else {
                        mCoordinate = mHost.mAnchorCoordinateX;
                    }

                    mForceAnchorFromHost = true;
                    
                } else if (mForceAnchorFromHost) {
                    
                    if (mOrientation == 2) {
                        mCoordinate = mHost.mAnchorCoordinateY;
                    } else {
                        mCoordinate = mHost.mAnchorCoordinateX;
                    }
                    
                    mForceAnchorFromHost = false;
                }
            }
        }
    }
}
