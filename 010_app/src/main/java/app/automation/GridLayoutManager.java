/*
 * Arranges RecyclerView children in wrapped lines: views sit side by side across the cross axis
 * until its space runs out, then a new line starts further along the scroll axis. fill is the
 * shared engine behind onLayoutChildren, scrollByAmount and scrollToPosition, and layoutRow places
 * each finished line, spreading leftover cross space between its items and centring each one in
 * the line's thickness. Each placed item's GridItem is kept in mLayoutState.items by adapter
 * position; recycling, anchor search, backward filling and the edge checks read those records
 * back, so an item must be laid out forward before any of them can use it. scrollX and scrollY
 * hold the accumulated scroll offset, and the pending flags set by scrollToPosition, animateMove
 * and the range calls are consumed by the next fill.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ItemWidget;

/**
 * Layout manager for a scrollable grid whose scroll axis follows the constructor's span count, and
 * which reports scroll edges to a ScrollListener and placed items to a SelectionListener.
 */
public final class GridLayoutManager extends BaseLayoutManager {
	private static final String TAG = "KonyGridLayoutManager";

	/**
	 * Orientation codes held in mOrientation; ensureLayoutState throws for any other value, and
	 * getSpanCount returns the code itself.
	 */
	private static final int HORIZONTAL = 1;

	private static final int VERTICAL = 2;

	/**
	 * Layout direction values, also used as signs: scrollByAmount multiplies one of them by the
	 * consumed distance to get a signed scroll amount.
	 */
	private static final int LAYOUT_START = -1;

	private static final int LAYOUT_END = 1;

	/**
	 * Added to mLayoutState.mCurrentPosition after each view is taken, so filling walks positions
	 * upward or downward.
	 */
	private static final int ITEM_DIRECTION_HEAD = -1;

	private static final int ITEM_DIRECTION_TAIL = 1;

	/**
	 * Sentinel in mScrollingOffset telling fill to skip recycling before it lays out, as in a full
	 * layout pass.
	 */
	private static final int SCROLLING_OFFSET_NaN = Integer.MIN_VALUE;

	int mOrientation;

	/**
	 * Created lazily by ensureLayoutState, once, from mOrientation; every coordinate query goes
	 * through it.
	 */
	OrientationHelper mOrientationHelper;

	private boolean mShouldReverseLayout = false;

	private AnchorInfo mAnchorInfo = new AnchorInfo(this);

	private boolean mNeedsReset = false;

	private boolean mPendingRecycle = false;

	/**
	 * When set, fill keeps taking views even with no space left, and at the end shifts the
	 * children back by the stored scroll offset.
	 */
	private boolean mPendingEndScroll = false;

	/**
	 * Set by scrollToPosition; fill lays out past mTargetPosition and then derives the scroll
	 * offset from that item's recorded GridItem.
	 */
	private boolean mPendingScrollToTarget = false;

	private int mTargetPosition = -1;

	/**
	 * Set by resetAnchor so the next scrollByRange or scrollToRange call only clears it and
	 * returns.
	 */
	private boolean mSkipNextScroll = false;

	boolean mIgnoreLayout;

	/**
	 * Adapter position to anchor the next layout at; -1 means none, and onLayoutCompleted clears
	 * it after each pass.
	 */
	private int mPendingScrollPosition = -1;

	/**
	 * Set by animateMove before the first layout has completed; onLayoutChildren then turns the
	 * stored size specs into scrollX and scrollY.
	 */
	private boolean mPendingSizeSync = false;

	private SpacingItemDecoration mCallback;

	/**
	 * Cached by onLayoutChildren so scrolling and scrollToPosition can call fill outside a layout
	 * pass; both stay null until the first onLayoutChildren.
	 */
	private RecyclerView.Recycler mRecycler;

	private RecyclerView.State mState;

	/**
	 * Accumulated scroll offsets in pixels; scrolling changes only the one for mOrientation.
	 */
	private int scrollX, scrollY;

	GridHost mHost;

	/**
	 * Scroll targets in the host's flex units, turned into pixels against the host's measured
	 * width and height.
	 */
	private long mSizeSpecWidth, mSizeSpecHeight;

	// 1 while scrolling vertically, 0 while scrolling horizontally
	private int mLastScrollDirection = 1;

	/**
	 * Updated by canScrollVertically, canScrollHorizontally and scrollByAmount: false once a
	 * scroll on that axis could consume nothing.
	 */
	private boolean mCanScrollHorizontally = true;

	private boolean mCanScrollVertically = true;

	private int mLastScrollX = 0, mLastScrollY = 0;

	/**
	 * Pixel thresholds for onReachedStart, recomputed in every onLayoutChildren from the fractions
	 * set by animateAdd.
	 */
	private int mMinWidth = 0, mMinHeight = 0;

	/**
	 * Pixel thresholds for onReachedEnd; -1 means none, and they stay -1 unless animateRemove
	 * supplied a fraction other than -1.
	 */
	private int mMaxWidth = -1, mMaxHeight = -1;

	private long mMinWidthFraction = 0, mMinHeightFraction = 0;

	private long mMaxWidthFraction = -1, mMaxHeightFraction = -1;

	private ScrollListener mScrollListener;

	private SelectionListener mSelectionListener;

	/**
	 * Working state shared by fill, layoutRow, updateLayoutState and the recycle helpers; items
	 * holds every GridItem recorded so far.
	 */
	public GridLayoutState mLayoutState;

	public final int getOrientation() {
		return mOrientation;
	}

	/**
	 * A span count of 1 selects vertical scrolling; any other value, such as 3 or 0, selects
	 * horizontal. The orientation helper is created later by ensureLayoutState.
	 */
	public GridLayoutManager(int spanCount, SpacingItemDecoration spacing, GridHost host) {
		if (spanCount == 1) {
			mOrientation = VERTICAL;
		} else {
			mOrientation = HORIZONTAL;
		}

		mCallback = spacing;
		mHost = host;
	}

	/**
	 * Acts only when start is at or before the adapter position of the first attached child:
	 * recorded items are dropped, the next layout anchors at position 0, and end becomes an offset
	 * from that first position. Example: first child at position 4, start 2, end 3 gives
	 * mTargetPosition 7 and an end scroll pending for the next fill.
	 */
	@Override
	public final void scrollByRange(int start, int end) {
		if (getChildCount() == 0) {
			return;
		}

		if (mSkipNextScroll) {
			mSkipNextScroll = false;
			return;
		}

		int minPosition = 0;
		final View minPositionView = getChildAt(0);

		if (minPositionView != null) {
			minPosition = getPosition(minPositionView);
		}

		if (start <= minPosition) {
			if (mLayoutState != null) {
				mLayoutState.items.clear();
			}

			mPendingScrollPosition = 0;
			mTargetPosition = minPosition + end;
			mPendingEndScroll = true;
			mLayoutState.mCurrentPosition = start;
		}
	}

	/**
	 * Same steps and conditions as scrollByRange.
	 */
	@Override
	public final void scrollToRange(int start, int end) {
		if (getChildCount() == 0) {
			return;
		}

		if (mSkipNextScroll) {
			mSkipNextScroll = false;
			return;
		}

		int minPosition = 0;
		final View minPositionView = getChildAt(0);

		if (minPositionView != null) {
			minPosition = getPosition(minPositionView);
		}

		if (start <= minPosition) {
			if (mLayoutState != null) {
				mLayoutState.items.clear();
			}

			mPendingScrollPosition = 0;
			mTargetPosition = minPosition + end;
			mPendingEndScroll = true;
			mLayoutState.mCurrentPosition = start;
		}
	}

	@Override
	public final void resetAnchor() {
		if (getChildCount() == 0) {
			return;
		}

		mSkipNextScroll = true;
		mPendingScrollPosition = 0;
		scrollY = 0;
		scrollX = 0;
		// Ends as NO_POSITION, so the next onLayoutChildren skips pending data and, with every
		// view removed, falls through to the fresh-state anchor at position 0.
		mPendingScrollPosition = RecyclerView.NO_POSITION;

		if (mLayoutState != null) {
			mLayoutState.mCurrentPosition = 0;
			mLayoutState.items.clear();
		}

		removeAllViews();
	}

	@Override
	public final void recycleViews() {
		resetAnchor();
	}

	/**
	 * Wrap-content in both directions; fill later overwrites a wrap-content width with the
	 * manager's full width before measuring.
	 */
	@Override
	public final android.support.v7.widget.RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new android.support.v7.widget.RecyclerView.LayoutParams(android.support.v7.widget.RecyclerView.LayoutParams.WRAP_CONTENT, android.support.v7.widget.RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * A valid pending position anchors the layout at the start padding, laying out from the start.
	 * A position outside 0 to itemCount-1 is logged and cleared, for example 5 with 3 items;
	 * pre-layout passes never use pending data.
	 */
	private boolean updateAnchorFromPendingData(RecyclerView.State state, AnchorInfo anchorInfo) {
		if (state.isPreLayout() || mPendingScrollPosition == -1) {
			return false;
		}
		if (mPendingScrollPosition >= 0 && mPendingScrollPosition < state.getItemCount()) {
			anchorInfo.mPosition = mPendingScrollPosition;
			anchorInfo.mLayoutFromEnd = false;
			anchorInfo.mCoordinate = mOrientationHelper.getStartAfterPadding();
			return true;
		}
		Log.e(TAG, "ignoring invalid scroll position " + mPendingScrollPosition);
		mPendingScrollPosition = -1;
		return false;
	}

	/**
	 * Takes the anchor from an attached child chosen by findReferenceChild, scanning from
	 * whichever end mLayoutFromEnd selects. When predictive animations are on and that child lies
	 * wholly outside the padded area, the anchor coordinate snaps to the padding edge instead of
	 * the child's edge.
	 */
	private boolean updateAnchorFromChildren(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo) {
		if (getChildCount() == 0) {
			return false;
		}

		final View referenceChild = anchorInfo.mLayoutFromEnd ? findReferenceChild(getChildCount() - 1, -1, state.getItemCount()) : findReferenceChild(0, getChildCount(), state.getItemCount());

		if (referenceChild != null) {
			anchorInfo.assignFromView(referenceChild);

			if (!state.isPreLayout() && supportsPredictiveItemAnimations()) {
				final boolean notVisible = mOrientationHelper.getDecoratedStart(referenceChild) >= mOrientationHelper.getEndAfterPadding() || mOrientationHelper.getDecoratedEnd(referenceChild) < mOrientationHelper.getStartAfterPadding();
				if (notVisible) {
					anchorInfo.mCoordinate = anchorInfo.mLayoutFromEnd ? mOrientationHelper.getEndAfterPadding() : mOrientationHelper.getStartAfterPadding();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Prefers the first child whose extent, widened by its line margin, overlaps the padded area;
	 * failing that, the first out-of-bounds child, then the first removed one, else null. Every
	 * attached child's position must have a GridItem in mLayoutState.items, since its margin is
	 * read for each.
	 */
	private View findReferenceChild(int start, int end, int itemCount) {
		ensureLayoutState();
		View invalidMatch = null;
		View outOfBoundsMatch = null;
		final int boundsStart = mOrientationHelper.getStartAfterPadding();
		final int boundsEnd = mOrientationHelper.getEndAfterPadding();
		// Walks forward when end is after start and backward otherwise, so (childCount - 1, -1)
		// scans from the last child to the first.
		final int diff = end > start ? 1 : -1;
		for (int i = start; i != end; i += diff) {
			final View view = getChildAt(i);
			final int position = getPosition(view);
			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;

			if (position >= 0 && position < itemCount) {
				if (((android.support.v7.widget.RecyclerView.LayoutParams) view.getLayoutParams()).isItemRemoved()) {
					if (invalidMatch == null) {
						invalidMatch = view;
					}
				} else if (mOrientationHelper.getDecoratedStart(view) - margin < boundsEnd && mOrientationHelper.getDecoratedEnd(view) + margin >= boundsStart) {
					return view;
				} else {
					if (outOfBoundsMatch == null) {
						outOfBoundsMatch = view;
					}
				}
			}
		}
		return outOfBoundsMatch != null ? outOfBoundsMatch : invalidMatch;
	}

	@Override
	public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (KonyMain.DEBUG) Log.d(TAG, "onLayoutChildren");

		// A scroll done directly by scrollToPosition or animateMove sets scrollPending; the layout
		// pass it triggers returns here once, leaving the already placed views alone.
		if (scrollPending) {
			scrollPending = false;
			return;
		}

		mRecycler = recycler;
		mState = state;

		ensureLayoutState();
		// The spacing decoration recomputes its spacing from this manager before anything is
		// measured.
		if (mCallback != null) {
			mCallback.updateSecondarySpacing(this);
			mCallback.updatePrimarySpacing(this);
		}

		// Converts the stored size specs against the host's current size and clamps negatives to
		// 0; when both offsets come out 0 there is nothing to scroll to, so the deferred end
		// scroll is dropped.
		if (mPendingSizeSync) {
			scrollX = (int) FlexValueUtil.convertToPixels(mSizeSpecWidth, 268435456L, mHost.getMeasuredWidth());
			scrollY = (int) FlexValueUtil.convertToPixels(mSizeSpecHeight, 268435456L, mHost.getMeasuredHeight());

			if (scrollX < 0) {
				scrollX = 0;
			}
			if (scrollY < 0) {
				scrollY = 0;
			}
			if (scrollX == 0 && scrollY == 0) {
				mPendingEndScroll = false;
			}

			mPendingSizeSync = false;
		}

		// Recomputed on every pass so the thresholds follow host size changes; maxima are only
		// converted when a fraction other than -1 was given.
		mMinWidth = (int) FlexValueUtil.convertToPixels(mMinWidthFraction, 268435456L, mHost.getMeasuredWidth());
		mMinHeight = (int) FlexValueUtil.convertToPixels(mMinHeightFraction, 268435456L, mHost.getMeasuredHeight());

		if (mMaxWidthFraction != -1) {
			mMaxWidth = (int) FlexValueUtil.convertToPixels(mMaxWidthFraction, 268435456L, mHost.getMeasuredWidth());
		}
		if (mMaxHeightFraction != -1) {
			mMaxHeight = (int) FlexValueUtil.convertToPixels(mMaxHeightFraction, 268435456L, mHost.getMeasuredHeight());
		}

		final int itemCount = state.getItemCount();

		// With no items, every view is recycled and nothing is laid out.
		if (itemCount == 0) {
			removeAndRecycleAllViews(recycler);
			return;
		}

		// Anchor priority is pending scroll position, then existing children, then position 0 at
		// the start padding.
		mAnchorInfo.reset();
		mAnchorInfo.mLayoutFromEnd = false;

		if (updateAnchorFromPendingData(state, mAnchorInfo)) {
			Log.d(TAG, "updated anchor info from pending information");
		} else if (updateAnchorFromChildren(recycler, state, mAnchorInfo)) {
			Log.d(TAG, "updated anchor info from existing children");
		} else {
			Log.d(TAG, "deciding anchor info for fresh state");
			mAnchorInfo.mCoordinate = mAnchorInfo.mLayoutFromEnd ? mOrientationHelper.getEndAfterPadding() : mOrientationHelper.getStartAfterPadding();
			mAnchorInfo.mPosition = 0;
		}

		Log.d(TAG, "Anchor info:" + mAnchorInfo);

		// All children are scrapped so fill gets them back from the recycler in their new places.
		detachAndScrapAttachedViews(recycler);

		final int anchorPos = mAnchorInfo.mPosition;
		final int anchorOffset = mAnchorInfo.mCoordinate;

		// fill towards the end, starting at the anchor
		mLayoutState.available = mOrientationHelper.getEndAfterPadding() - anchorOffset;
		// Positions go up by one per view and lines stack toward the end; the NaN offset keeps
		// fill from recycling first.
		mLayoutState.mItemDirection = ITEM_DIRECTION_TAIL;
		mLayoutState.mCurrentPosition = anchorPos;
		mLayoutState.mLayoutDirection = LAYOUT_END;
		mLayoutState.lineCoordinate = anchorOffset;
		mLayoutState.mScrollingOffset = SCROLLING_OFFSET_NaN;

		// Starts with an empty line: the whole cross-axis space is free and the cross cursor sits
		// at the start padding.
		mLayoutState.remainingSpaceInOther = mOrientationHelper.getTotalSpaceInOther();
		mLayoutState.currentOffset = mOrientationHelper.getStartAfterPaddingInOther();
		mLayoutState.maxLineSize = 0;
		mLayoutState.lineItems.clear();
		// layoutRow sets this true each time it closes a forward line; the pending-scroll checks
		// in fill run only right after such a line.
		mPendingRecycle = false;

		fill(recycler, mLayoutState, state);
	}

	/**
	 * Lays out views from mLayoutState.mCurrentPosition in mLayoutState.mItemDirection until
	 * available space along the scroll axis is used up or a pending scroll is settled, and returns
	 * pixels consumed, that is the starting available minus what is left. Example: available 300
	 * and two lines of 120 and 200 leave -20, so 320 is returned.
	 */
	private int fill(RecyclerView.Recycler recycler, GridLayoutState layoutState, RecyclerView.State state) {
		final int start = layoutState.available;

		// During a scroll, views moved past the edge are recycled first. A negative available
		// means the scroll stays inside existing overhang, so the limit shrinks to the real
		// distance: offset 50 with 30 required gives available -20 and a limit of 30.
		if (layoutState.mScrollingOffset != SCROLLING_OFFSET_NaN) {
			if (layoutState.available < 0) {
				layoutState.mScrollingOffset += layoutState.available;
			}
			recycleByLayoutState(recycler, layoutState);
		}

		// Keeps going while space remains or a pending scroll still needs items, and while hasMore
		// reports items left for this state.
		while ((layoutState.available > 0 || mPendingEndScroll || mPendingScrollToTarget) && layoutState.hasMore(state)) {
			int size = mLayoutState.items.size();
			// Runs only right after a completed line. If no space is left, another screen of space
			// is granted; while the last line is still before the stored offset every view is
			// thrown away and filling continues. Once lines reach offset plus one screen, children
			// shift back by the offset and filling stops. Example: scrollY 2000 and end padding
			// 800 discard lines until 2000, then stop past 2800.
			if (mPendingEndScroll && size > 0 && mPendingRecycle) {
				mPendingRecycle = false;
				int currentAtScrollOffset = mLayoutState.lineCoordinate;
				boolean initFreeSpace = false;

				if (mLayoutState.available <= 0) {
					initFreeSpace = true;
					mLayoutState.available = mOrientationHelper.getEndAfterPadding();
				}

				if (currentAtScrollOffset < getScrollOffsetAlongOrientation() && initFreeSpace && layoutState.hasMore(state)) {
					removeAndRecycleAllViews(recycler);
				} else if (currentAtScrollOffset >= getScrollOffsetAlongOrientation() + mOrientationHelper.getEndAfterPadding()) {
					mPendingEndScroll = false;
					mOrientationHelper.offsetChildren(-getScrollOffsetAlongOrientation());
					break;
				}
			}

			size = mLayoutState.items.size();
			// Same idea for a target position: views are discarded until the fill passes
			// mTargetPosition, then the offset comes from the target's GridItem and the end-scroll
			// logic takes over.
			if (mPendingScrollToTarget && size > 0 && mPendingRecycle) {
				mPendingRecycle = false;
				boolean initFreeSpace = false;

				if (mLayoutState.available <= 0) {
					initFreeSpace = true;
					mLayoutState.available = mOrientationHelper.getEndAfterPadding();
				}

				if (mLayoutState.mCurrentPosition <= mTargetPosition && initFreeSpace) {
					removeAndRecycleAllViews(recycler);
				} else if (mLayoutState.mCurrentPosition > mTargetPosition) {
					mPendingScrollToTarget = false;
					GridItem gridItem = mLayoutState.items.get(mTargetPosition);

					// Normally the target's leading edge becomes the offset; once every item has
					// been taken, its trailing edge plus margin minus the total space is used so
					// it sits at the end. Example: bottom 2500, margin 10, total space 800 gives
					// scrollY 1710.
					if (mOrientation == HORIZONTAL) {
						if (mLayoutState.mCurrentPosition == state.getItemCount()) {
							scrollX = gridItem.right + gridItem.margin - mOrientationHelper.getTotalSpace();
						} else {
							scrollX = gridItem.left;
						}
					} else {
						if (mLayoutState.mCurrentPosition == state.getItemCount()) {
							scrollY = gridItem.bottom + gridItem.margin - mOrientationHelper.getTotalSpace();
						} else {
							scrollY = gridItem.top;
						}
					}
					mPendingEndScroll = true;
				}
			}

			// A fresh GridItem for each forward placement; the backward branch reuses the one
			// recorded earlier instead.
			final GridItem item = new GridItem();
			final View view = recycler.getViewForPosition(layoutState.mCurrentPosition);
			// Position moves on before placement; each path that recycles the view instead steps
			// it back so the same position is tried again.
			layoutState.mCurrentPosition += layoutState.mItemDirection;
			ViewGroup.LayoutParams p = view.getLayoutParams();
			// Wrap-content widths are overwritten in the view's own layout params, not just for
			// this measure.
			if (p.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				p.width = getWidth();
			}
			measureChildWithMargins(view, 0, 0);

			if (layoutState.mLayoutDirection == LAYOUT_END) {
				item.measurementInOther = mOrientationHelper.getDecoratedMeasurementInOther(view);
				item.measurement = mOrientationHelper.getDecoratedMeasurement(view);
				layoutState.remainingSpaceInOther -= item.measurementInOther;

				// The view does not fit in the open line. A non-empty line is closed and its
				// thickness taken from available; the view is then added only if space remains and
				// no pending scroll is waiting on the line just closed, otherwise it goes back to
				// the recycler and the loop retries it, now with the pending checks active.
				if (layoutState.remainingSpaceInOther < 0) {
					if (layoutState.lineItems.size() > 0) {
						layoutRow(1);
						layoutState.available -= layoutState.maxLineSize;
					}

					if (layoutState.available > 0 && !(mPendingEndScroll && mPendingRecycle) && !(mPendingScrollToTarget && mPendingRecycle)) {
						addView(view);
					} else {
						recycler.recycleView(view);
						layoutState.mCurrentPosition--;
						continue;
					}
				} else {
					addView(view);
				}

				// The view fits: it goes at the cross cursor on the current line, and the line's
				// thickness is the largest measurement among its items.
				if (layoutState.remainingSpaceInOther >= 0) {
					if (item.measurement > layoutState.maxLineSize) {
						layoutState.maxLineSize = item.measurement;
					}

					int left, top, right, bottom;
					if (mOrientation == VERTICAL) {
						left = layoutState.currentOffset;
						right = left + item.measurementInOther;
						top = layoutState.lineCoordinate;
						bottom = layoutState.lineCoordinate + item.measurement;
					} else {
						top = layoutState.currentOffset;
						bottom = top + item.measurementInOther;
						left = layoutState.lineCoordinate;
						right = left + item.measurement;
					}

					item.left = left;
					item.top = top;
					item.right = right;
					item.bottom = bottom;

					layoutState.currentOffset += item.measurementInOther;
					layoutState.lineItems.put(getPosition(view), item);

					// A line closes when its cross space is used exactly or no items remain.
					// Example: cross space 300 with items 100 wide closes after the third, then
					// lineCoordinate moves forward by the line thickness.
					if (layoutState.remainingSpaceInOther == 0 || !layoutState.hasMore(state)) {
						layoutRow(1);
						layoutState.remainingSpaceInOther = mOrientationHelper.getTotalSpaceInOther();
						layoutState.available -= layoutState.maxLineSize;
						layoutState.lineCoordinate += layoutState.maxLineSize;
						layoutState.currentOffset = mOrientationHelper.getStartAfterPaddingInOther();
						layoutState.maxLineSize = 0;
					}

				} else {
					// The view starts a new line alone. An item wider than the whole cross axis is
					// clamped to it and leaves 0, so its line closes at once: with 300 of space,
					// an item 350 wide becomes 300.
					layoutState.remainingSpaceInOther = mOrientationHelper.getTotalSpaceInOther() - item.measurementInOther;

					if (layoutState.remainingSpaceInOther < 0) {
						layoutState.remainingSpaceInOther = 0;
						item.measurementInOther = mOrientationHelper.getTotalSpaceInOther();
					}

					// add to new row
					int left, top, right, bottom;
					// Adds the thickness of the line closed because of overflow, which was only
					// deducted from available above; after a line closed by the exact-fit check,
					// maxLineSize is already 0 so nothing is added.
					layoutState.lineCoordinate += layoutState.maxLineSize;
					layoutState.maxLineSize = item.measurement;
					layoutState.lineItems.put(getPosition(view), item);

					if (mOrientation == VERTICAL) {
						left = mOrientationHelper.getStartAfterPaddingInOther();
						right = left + item.measurementInOther;
						top = layoutState.lineCoordinate;
						bottom = top + item.measurement;
					} else {
						top = mOrientationHelper.getStartAfterPaddingInOther();
						bottom = top + item.measurementInOther;
						left = layoutState.lineCoordinate;
						right = left + item.measurement;
					}

					item.left = left;
					item.top = top;
					item.right = right;
					item.bottom = bottom;

					layoutState.currentOffset = mOrientationHelper.getStartAfterPaddingInOther();
					layoutState.currentOffset += item.measurementInOther;

					// Closes this new line at once when it is already full or items have run out,
					// using the same resets as the exact-fit close.
					if (!layoutState.hasMore(state) || layoutState.remainingSpaceInOther == 0) {
						layoutRow(1);
						layoutState.available -= layoutState.maxLineSize;
						layoutState.remainingSpaceInOther = mOrientationHelper.getTotalSpaceInOther();
						layoutState.lineCoordinate += layoutState.maxLineSize;
						layoutState.currentOffset = mOrientationHelper.getStartAfterPaddingInOther();
						layoutState.maxLineSize = 0;
					}
				}
			} else {
				// Backward fill needs the GridItem recorded for this position by an earlier
				// forward pass, reusing its line thickness and the cross offset its line ended at.
				// When initialSpace is 0 a new line begins, with the cross cursor at that recorded
				// coordinate so items are placed from the end of the line back toward the start.
				final int position = getPosition(view);
				GridItem gridItem = mLayoutState.items.get(position);
				layoutState.maxLineSize = gridItem.lineSize;
				if (layoutState.initialSpace == 0) {
					int space = gridItem.coordinate - mOrientationHelper.getStartAfterPaddingInOther();
					layoutState.initialSpace = space;
					layoutState.remainingSpaceInOther = space;
					layoutState.currentOffset = space;
				}
				layoutState.remainingSpaceInOther -= gridItem.measurementInOther;

				// The item does not fit in the line being rebuilt: that line is laid out and its
				// thickness deducted; the view is then inserted at index 0 if space remains,
				// otherwise recycled with the position stepped forward again for a retry.
				if (layoutState.remainingSpaceInOther < 0) {
					layoutRow(-1);

					layoutState.available -= layoutState.maxLineSize;

					if (layoutState.available > 0) {
						addView(view, 0);
					} else {
						recycler.recycleView(view);
						layoutState.mCurrentPosition++;
						continue;
					}
				} else {
					addView(view, 0);
				}

				// Placement runs right to left across the line. Example: a line recorded with
				// coordinate 300 and three items 100 wide, start padding 0, places them at 200 to
				// 300, 100 to 200 and 0 to 100, leaving 0 so the line closes. The line sits just
				// before lineCoordinate, at its recorded thickness.
				if (layoutState.remainingSpaceInOther >= 0) {
					if (mOrientation == VERTICAL) {
						gridItem.right = layoutState.currentOffset;
						gridItem.left = gridItem.right - gridItem.measurementInOther;

						layoutState.currentOffset -= gridItem.measurementInOther;

						gridItem.top = layoutState.lineCoordinate - layoutState.maxLineSize;
						gridItem.bottom = gridItem.top + gridItem.measurement;
					} else {
						gridItem.bottom = layoutState.currentOffset;
						gridItem.top = gridItem.bottom - gridItem.measurementInOther;

						layoutState.currentOffset -= gridItem.measurementInOther;

						gridItem.left = layoutState.lineCoordinate - layoutState.maxLineSize;
						gridItem.right = gridItem.left + gridItem.measurement;
					}

					layoutState.lineItems.put(getPosition(view), gridItem);

					// A fully rebuilt line closes; initialSpace goes back to 0 so the next view
					// starts a new line from its own recorded coordinate.
					if (layoutState.remainingSpaceInOther == 0) {
						layoutRow(-1);
						layoutState.available -= layoutState.maxLineSize;
						layoutState.lineCoordinate -= layoutState.maxLineSize;
						layoutState.maxLineSize = 0;
						layoutState.initialSpace = 0;
					}
				} else {
					// After an overflow close, lineCoordinate steps back by maxLineSize, which now
					// holds this item's recorded line thickness, and the cross cursor restarts
					// from the item's recorded coordinate.
					layoutState.lineCoordinate -= layoutState.maxLineSize;

					int space = gridItem.coordinate - mOrientationHelper.getStartAfterPaddingInOther();
					layoutState.initialSpace = space;
					layoutState.remainingSpaceInOther = space;
					layoutState.currentOffset = space;

					layoutState.remainingSpaceInOther -= gridItem.measurementInOther;

					if (mOrientation == VERTICAL) {
						gridItem.right = layoutState.currentOffset;
						gridItem.left = gridItem.right - gridItem.measurementInOther;

						layoutState.currentOffset -= gridItem.measurementInOther;

						gridItem.top = layoutState.lineCoordinate - layoutState.maxLineSize;
						gridItem.bottom = gridItem.top + gridItem.measurement;
					} else {
						gridItem.bottom = layoutState.currentOffset;
						gridItem.top = gridItem.bottom - gridItem.measurementInOther;

						layoutState.currentOffset -= gridItem.measurementInOther;

						gridItem.left = layoutState.lineCoordinate - layoutState.maxLineSize;
						gridItem.right = gridItem.left + gridItem.measurement;
					}

					layoutState.lineItems.put(getPosition(view), gridItem);
				}

			}
		}

		// lineFreeSpace is how far the last line reaches past the end padding. With every item
		// laid out and content overflowing, the first item's edge is pulled back by scrolling; the
		// stored offset is then capped at lineFreeSpace so content can't scroll past its end.
		// Example: lines end at 1300 and end padding is 800, so a stored scrollY of 700 becomes
		// 500.
		if (mPendingEndScroll) {
			mPendingEndScroll = false;
			final int lineFreeSpace = mLayoutState.lineCoordinate - mOrientationHelper.getEndAfterPadding();
			if (!layoutState.hasMore(state) && lineFreeSpace > 0) {
				final int position = getPosition(getChildAt(0));
				GridItem gridItem = mLayoutState.items.get(position);
				if (mOrientation == VERTICAL) {
					final int firstViewPosition = gridItem.top - gridItem.margin;
					if (firstViewPosition > lineFreeSpace) {
						scrollByAmount(-(firstViewPosition - lineFreeSpace), false);
					}
				} else {
					final int firstViewPosition = gridItem.left - gridItem.margin;
					if (firstViewPosition > lineFreeSpace) {
						scrollByAmount(-(firstViewPosition - lineFreeSpace), false);
					}
				}
			}
			if (lineFreeSpace > 0 && getScrollOffsetAlongOrientation() > lineFreeSpace) {
				if (mOrientation == VERTICAL) {
					scrollY = lineFreeSpace;
				} else {
					scrollX = lineFreeSpace;
				}
				mOrientationHelper.offsetChildren(-getScrollOffsetAlongOrientation());
			} else {
				mOrientationHelper.offsetChildren(-getScrollOffsetAlongOrientation());
			}
		}
		// The target was still pending when the loop ended, so its offset is derived from its
		// record the same way as inside the loop and applied at once.
		if (mPendingScrollToTarget) {
			mPendingScrollToTarget = false;
			GridItem gridItem = mLayoutState.items.get(mTargetPosition);

			if (mOrientation == HORIZONTAL) {
				if (mLayoutState.mCurrentPosition == state.getItemCount()) {
					scrollX = gridItem.right + gridItem.margin - mOrientationHelper.getTotalSpace();
				} else {
					scrollX = gridItem.left;
				}
			} else {
				if (mLayoutState.mCurrentPosition == state.getItemCount()) {
					scrollY = gridItem.bottom + gridItem.margin - mOrientationHelper.getTotalSpace();
				} else {
					scrollY = gridItem.top;
				}
			}

			mOrientationHelper.offsetChildren(-getScrollOffsetAlongOrientation());
		}

		final int consumed = start - layoutState.available;
		return consumed;
	}

	/**
	 * The offset for the current scroll axis: scrollY when vertical, scrollX when horizontal.
	 */
	private int getScrollOffsetAlongOrientation() {
		if (mOrientation == VERTICAL) {
			return scrollY;
		} else {
			return scrollX;
		}
	}

	@Override
	public final void onLayoutCompleted(RecyclerView.State state) {
		super.onLayoutCompleted(state);
		mPendingScrollPosition = -1;
		mAnchorInfo.reset();
	}

	@Override
	public final void scrollToPosition(int position) {
		mTargetPosition = position;
		mPendingScrollToTarget = true;

		if (layoutCompleted && getChildCount() > 0) {
			int maxPos = getPosition(getLastChild());

			if (mTargetPosition >= maxPos && mLayoutState.hasMore(mState)) {
				scrollPending = true;
				mLayoutState.mLayoutDirection = LAYOUT_END;

				updateLayoutState(mLayoutState.mLayoutDirection, mOrientationHelper.getEndAfterPadding(), false);

				fill(mRecycler, mLayoutState, mState);
			} else {
				resetAnchor();
			}
		} else {
			resetAnchor();
		}
	}

	/**
	 * Places every view gathered in lineItems for the line just finished, then empties lineItems.
	 * Leftover cross space is spread: a lone item is centred at (total - width) / 2, while with
	 * several items item i shifts by i times remaining / (count - 1). Example: cross space 300 and
	 * three items 80 wide leave 60, so shifts of 0, 30 and 60. A forward last row keeps shifts of
	 * 0.
	 */
	private void layoutRow(int layoutDirection) {
		if (layoutDirection == 1) {
			int remaining = 0;
			int spacing = 0;
			int n = 0;

			remaining = mOrientationHelper.getTotalSpaceInOther() - mLayoutState.currentOffset;
			mPendingRecycle = true;

			n = mLayoutState.lineItems.size() - 1;

			int position = getPosition(getChildAt(getChildCount() - 1));
			// The last attached child is the one just added, so this holds when the line contains
			// the adapter's final item.
			boolean lastRow = position == mState.getItemCount() - 1;

			if (!lastRow) {
				if (n == 0) {
					GridItem gridItem = mLayoutState.lineItems.valueAt(0);
					spacing = (mOrientationHelper.getTotalSpaceInOther() - gridItem.measurementInOther) / 2;
				} else if (n > 0) {
					if (remaining > 0) {
						spacing = remaining / n;
					}
				}
			}

			final int count = mLayoutState.lineItems.size();
			for (int i = 0; i < count; i++) {
				int key = mLayoutState.lineItems.keyAt(i);
				View child = findViewByPosition(key);

				final GridItem gridItem = mLayoutState.lineItems.get(key);
				gridItem.lineSize = mLayoutState.maxLineSize;
				gridItem.coordinate = mLayoutState.currentOffset;
				gridItem.margin = (gridItem.lineSize - gridItem.measurement) / 2;

				if (count == 1) {
					gridItem.spacing = 1 * spacing;
				} else {
					gridItem.spacing = i * spacing;
				}

				if (mOrientation == HORIZONTAL) {
					gridItem.left += gridItem.margin;
					gridItem.right += gridItem.margin;
					gridItem.top += gridItem.spacing;
					gridItem.bottom += gridItem.spacing;
				} else {
					gridItem.left += gridItem.spacing;
					gridItem.right += gridItem.spacing;
					gridItem.top += gridItem.margin;
					gridItem.bottom += gridItem.margin;
				}

				layoutDecorated(child, gridItem.left, gridItem.top, gridItem.right, gridItem.bottom);
				notifyItemBound(key, child);
				mLayoutState.items.put(key, gridItem);
			}

		} else {
			// Backward lines use the same spreading, with leftover space measured from the
			// recorded initialSpace; lone items are centred here even on the last row.
			int remaining = 0;
			int spacing = 0;
			int n = 0;

			remaining = mOrientationHelper.getTotalSpaceInOther() - mLayoutState.initialSpace;
			n = mLayoutState.lineItems.size() - 1;

			if (n == 0) {
				GridItem gridItem = mLayoutState.lineItems.valueAt(0);
				spacing = (mOrientationHelper.getTotalSpaceInOther() - gridItem.measurementInOther) / 2;
			} else if (n > 0) {
				if (remaining > 0) {
					spacing = remaining / n;
				}
			}

			final int count = mLayoutState.lineItems.size();
			for (int i = 0; i < count; i++) {
				int key = mLayoutState.lineItems.keyAt(i);

				View child = findViewByPosition(key);
				// These GridItems are the same objects held in mLayoutState.items, so changes made
				// here persist without another put.
				final GridItem gridItem = mLayoutState.lineItems.get(key);
				gridItem.margin = (mLayoutState.maxLineSize - gridItem.measurement) / 2;

				if (count == 1) {
					gridItem.spacing = 1 * spacing;
				} else {
					gridItem.spacing = i * spacing;
				}

				if (mOrientation == HORIZONTAL) {
					gridItem.left += gridItem.margin;
					gridItem.right += gridItem.margin;
					gridItem.top += gridItem.spacing;
					gridItem.bottom += gridItem.spacing;
				} else {
					gridItem.left += gridItem.spacing;
					gridItem.right += gridItem.spacing;
					gridItem.top += gridItem.margin;
					gridItem.bottom += gridItem.margin;
				}

				layoutDecorated(child, gridItem.left, gridItem.top, gridItem.right, gridItem.bottom);
				notifyItemBound(key, child);
			}
		}
		mLayoutState.lineItems.clear();
	}

	/**
	 * Scrolling toward the end frees views at the start, and scrolling toward the start frees
	 * views at the end.
	 */
	private void recycleByLayoutState(RecyclerView.Recycler recycler, GridLayoutState layoutState) {
		if (layoutState.mLayoutDirection == LAYOUT_START) {
			recycleViewsFromEnd(recycler, layoutState.mScrollingOffset);
		} else {
			recycleViewsFromStart(recycler, layoutState.mScrollingOffset);
		}
	}

	/**
	 * Finds the first child, in child order, whose trailing edge plus margin is past dt and
	 * recycles every child before it. Example: dt 150, a child ending at 100 with margin 10 goes,
	 * a child ending at 200 stops the scan. If no child passes dt, the loop ends with nothing
	 * recycled.
	 */
	private void recycleViewsFromStart(RecyclerView.Recycler recycler, int dt) {
		if (dt < 0) {
			Log.d(TAG, "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
			return;
		}
		final int limit = dt;
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			int position = getPosition(child);

			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;

			final int childEnd = mOrientationHelper.getDecoratedEnd(child);

			if (childEnd + margin > limit) {
				// stop here
				recycleViews(recycler, 0, i);
				return;
			}
		}
	}

	/**
	 * Mirror of recycleViewsFromStart: the limit is dt before the end edge, and children after the
	 * last one still starting before it are recycled.
	 */
	private void recycleViewsFromEnd(RecyclerView.Recycler recycler, int dt) {
		final int childCount = getChildCount();
		if (dt < 0) {
			Log.d(TAG, "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
			return;
		}
		final int limit = mOrientationHelper.getEnd() - dt;

		for (int i = childCount - 1; i >= 0; i--) {
			final View child = getChildAt(i);

			int startPoint = getPosition(child);
			GridItem gridItem = mLayoutState.items.get(startPoint);
			int margin = gridItem.margin;

			if (mOrientationHelper.getDecoratedStart(child) - margin < limit) {
				// stop here
				recycleViews(recycler, childCount - 1, i);
				return;
			}
		}
	}

	/**
	 * The range excludes endIndex and is removed from the highest index down so lower indices stay
	 * valid. Example: (0, 3) removes 2, 1, 0 and (5, 2) removes 5, 4, 3.
	 */
	private void recycleViews(RecyclerView.Recycler recycler, int startIndex, int endIndex) {
		if (startIndex == endIndex) {
			return;
		}
		Log.d(TAG, "Recycling " + Math.abs(startIndex - endIndex) + " items");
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

	/**
	 * Prepares mLayoutState to continue past the current children. Toward the end it starts a
	 * fresh line after the last child; toward the start it resumes before the first child, taking
	 * the cross cursor from the record of the item before it, or 0 when none was recorded.
	 * scrollingOffset is how far the edge child, including its margin, already lies outside the
	 * padded area.
	 */
	private void updateLayoutState(final int layoutDirection, int requiredSpace, boolean canUseExistingSpace) {
		int scrollingOffset;

		mLayoutState.mLayoutDirection = layoutDirection;
		if (layoutDirection == LAYOUT_END) {
			View view = getLastChild();
			int position = getPosition(view);
			mLayoutState.mItemDirection = ITEM_DIRECTION_TAIL;
			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;
			// Example: last child ending at 900 with margin 10 and end padding 800 gives 110
			// pixels scrollable without any new view.
			scrollingOffset = mOrientationHelper.getDecoratedEnd(view) + margin - mOrientationHelper.getEndAfterPadding();
			mLayoutState.remainingSpaceInOther = mOrientationHelper.getTotalSpaceInOther();
			mLayoutState.currentOffset = mOrientationHelper.getStartAfterPaddingInOther();
			mLayoutState.lineCoordinate = mOrientationHelper.getDecoratedEnd(view) + margin;
			mLayoutState.mCurrentPosition = position + mLayoutState.mItemDirection;
			mLayoutState.maxLineSize = 0;
			mLayoutState.initialSpace = 0;
		} else {
			final View child = getChildAt(0);
			int position = getPosition(child);
			mLayoutState.mItemDirection = ITEM_DIRECTION_HEAD;
			mLayoutState.mCurrentPosition = position + mLayoutState.mItemDirection;
			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;
			// Example: first child starting at -50 with margin 10 and start padding 0 gives 60.
			scrollingOffset = -mOrientationHelper.getDecoratedStart(child) + margin + mOrientationHelper.getStartAfterPadding();

			int lineCoordinate = 0;
			gridItem = mLayoutState.items.get(mLayoutState.mCurrentPosition);
			if (gridItem != null) {
				lineCoordinate = gridItem.coordinate - mOrientationHelper.getStartAfterPaddingInOther();
			}

			mLayoutState.remainingSpaceInOther = mLayoutState.currentOffset = mLayoutState.initialSpace = lineCoordinate;
			mLayoutState.lineCoordinate = mOrientationHelper.getDecoratedStart(child) - margin;
		}

		mLayoutState.available = requiredSpace;
		// Existing overhang is subtracted so fill lays out only the space beyond it: 200 required
		// with 110 overhang leaves 90.
		if (canUseExistingSpace) {
			mLayoutState.available -= scrollingOffset;
		}
		mLayoutState.mScrollingOffset = scrollingOffset;
	}

	/**
	 * Only a vertical layout scrolls vertically; answering true also marks horizontal scrolling as
	 * impossible.
	 */
	@Override
	public final boolean canScrollVertically() {
		if (mOrientation == VERTICAL) {
			mCanScrollVertically = true;
			mCanScrollHorizontally = false;
			return true;
		}
		return false;
	}

	/**
	 * Only a horizontal layout scrolls horizontally; answering true also marks vertical scrolling
	 * as impossible.
	 */
	@Override
	public final boolean canScrollHorizontally() {
		if (mOrientation == HORIZONTAL) {
			mCanScrollHorizontally = true;
			mCanScrollVertically = false;
			return true;
		}
		return false;
	}

	/**
	 * Stores the spec for the scroll axis only. After layout, it converts the spec to pixels,
	 * clamps at 0 and scrolls by the difference from the current offset, for example 200 from
	 * scrollY 300 to 500, marking the next layout pass to be skipped. Before layout it defers the
	 * scroll to onLayoutChildren and fill.
	 */
	@Override
	public final void animateMove(final long sizeSpecWidth, final long sizeSpecHeight) {
		if (mOrientation == HORIZONTAL) {
			this.mSizeSpecWidth = sizeSpecWidth;
		} else {
			this.mSizeSpecHeight = sizeSpecHeight;
		}

		if (layoutCompleted) {
			int newScrollX = (int) FlexValueUtil.convertToPixels(mSizeSpecWidth, 268435456L, mHost.getMeasuredWidth());
			int newScrollY = (int) FlexValueUtil.convertToPixels(mSizeSpecHeight, 268435456L, mHost.getMeasuredHeight());

			if (newScrollX < 0) {
				newScrollX = 0;
			}
			if (newScrollY < 0) {
				newScrollY = 0;
			}

			int scrolled = 0;
			int deltaY = 0;
			int deltaX = 0;

			if (mOrientation == HORIZONTAL) {
				if (newScrollX > scrollX) {
					deltaX = newScrollX - scrollX;
				} else {
					deltaX = -(scrollX - newScrollX);
				}
				if (deltaX != 0 && getChildCount() > 0) {
					scrollPending = true;
				}
				scrolled = scrollByAmount(deltaX, true);
				scrollX += scrolled;
			} else if (mOrientation == VERTICAL) {
				if (newScrollY > scrollY) {
					deltaY = newScrollY - scrollY;
				} else {
					deltaY = -(scrollY - newScrollY);
				}
				if (deltaY != 0 && getChildCount() > 0) {
					scrollPending = true;
				}
				scrolled = scrollByAmount(deltaY, true);
				scrollY += scrolled;
			}

		} else {
			mPendingEndScroll = true;
			mPendingSizeSync = true;
			return;
		}
	}

	/**
	 * Returns 0 while the host's scroll lock is locked. onReachedStart fires when scrolling up
	 * crosses from above mMinHeight to at or below it, for instance from 80 to 40 with a minimum
	 * of 50; onReachedEnd fires on crossing mMaxHeight downward. With no maximum, end is reported
	 * once every item is laid out and the last child's bottom matches the end padding.
	 */
	@Override
	public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (mHost.scrollLock != null && mHost.scrollLock.isLocked()) {
			return 0;
		}
		mLastScrollDirection = 1;
		final int scrolled = scrollByAmount(dy, true);
		scrollY += scrolled;

		if (mScrollListener != null && mCanScrollVertically) {
			if (dy < 0       // scrolling top
					  && mLastScrollY > mMinHeight   // previous position is greater than min
					  && mMinHeight >= scrollY   // new scrollY value lies below min
					 ) {
				mScrollListener.onReachedStart(mLastScrollDirection);
			} else if (dy > 0       //scrolling down
							   && mLastScrollY < mMaxHeight  // previous position less than max
							   && scrollY >= mMaxHeight   // new scrollY is above max
					  ) {
				mScrollListener.onReachedEnd(mLastScrollDirection);
			}

			// no max defined: report reaching the last item
			if (mMaxHeight == -1) {
				if (mLayoutState.mCurrentPosition == state.getItemCount() && getChildCount() > 0) {
					View lastChild = getChildAt(getChildCount() - 1);
					int bottom = getDecoratedBottom(lastChild);
					if (bottom == mOrientationHelper.getEndAfterPadding()) {
						mScrollListener.onReachedEnd(mLastScrollDirection);
					}
				}
			}

			// Updated only while a listener is set and the axis can scroll, so crossings are
			// judged against the last reported position.
			mLastScrollY = scrollY;
		}
		return scrolled;
	}

	/**
	 * Horizontal counterpart of scrollVerticallyBy, except that the crossing test for onReachedEnd
	 * also requires a defined mMaxWidth.
	 */
	@Override
	public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (mHost.scrollLock != null && mHost.scrollLock.isLocked()) {
			return 0;
		}
		mLastScrollDirection = 0;
		final int scrolled = scrollByAmount(dx, true);
		scrollX += scrolled;

		if (mScrollListener != null && mCanScrollHorizontally) {
			if (dx < 0      // scrolling left
					  && mLastScrollX > mMinWidth    // previous position is greater than min
					  && mMinWidth >= scrollX   // new scrollX value lies below min
					 ) {
				mScrollListener.onReachedStart(mLastScrollDirection);
			} else if (dx > 0      // scrolling right
							   && mMaxWidth != -1    // a max defined
							   && mLastScrollX < mMaxWidth   // previous position less than max
							   && scrollX >= mMaxWidth   // new scrollX is above max
					  ) {
				mScrollListener.onReachedEnd(mLastScrollDirection);
			}

			// no max defined: report reaching the last item
			if (mMaxWidth == -1) {
				if (mLayoutState.mCurrentPosition == state.getItemCount() && getChildCount() > 0) {
					View lastChild = getChildAt(getChildCount() - 1);
					int right = getDecoratedRight(lastChild);
					final int end = mOrientationHelper.getEndAfterPadding();
					if (right == end) {
						mScrollListener.onReachedEnd(mLastScrollDirection);
					}
				}
			}

			mLastScrollX = scrollX;
		}
		return scrolled;
	}

	/**
	 * Fills ahead of the scroll and returns the signed distance actually moved. consumed is the
	 * existing overhang plus newly filled space; a non-positive result marks the axis unable to
	 * scroll and a negative one scrolls nothing. Example: dy 300 with 120 consumed moves 120, and
	 * dy -300 moves -120.
	 */
	private int scrollByAmount(int dy, boolean requestLayout) {
		if (getChildCount() == 0 || dy == 0) {
			return 0;
		}

		ensureLayoutState();

		final int layoutDirection = dy > 0 ? LAYOUT_END : LAYOUT_START;
		final int absDy = Math.abs(dy);
		updateLayoutState(layoutDirection, absDy, requestLayout);
		final int consumed = mLayoutState.mScrollingOffset + fill(mRecycler, mLayoutState, mState);

		if (consumed <= 0) {
			if (mOrientation == VERTICAL) {
				mCanScrollVertically = false;
			} else {
				mCanScrollHorizontally = false;
			}
		} else {
			if (mOrientation == VERTICAL) {
				mCanScrollVertically = true;
			} else {
				mCanScrollHorizontally = true;
			}
		}

		if (consumed < 0) {
			Log.d(TAG, "Don't have any more elements to scroll");
			return 0;
		}

		final int scrolled = absDy > consumed ? layoutDirection * consumed : dy;
		mOrientationHelper.offsetChildren(-scrolled);
		return scrolled;
	}

	/**
	 * Reports the horizontal scroll flag kept by canScrollHorizontally and scrollByAmount.
	 */
	@Override
	public final boolean isFirstItemVisible() {
		return mCanScrollHorizontally;
	}

	/**
	 * Reports the vertical scroll flag kept by canScrollVertically and scrollByAmount.
	 */
	@Override
	public final boolean isLastItemVisible() {
		return mCanScrollVertically;
	}

	@Override
	public final void removeChildView(View child) {
	}

	/**
	 * Fractions are converted to pixel minimums on the next onLayoutChildren.
	 */
	@Override
	public final void animateAdd(long width, long height) {
		mMinWidthFraction = width;
		mMinHeightFraction = height;
	}

	/**
	 * Fractions become pixel maximums on the next onLayoutChildren; -1 leaves the maximum
	 * undefined.
	 */
	@Override
	public final void animateRemove(long width, long height) {
		mMaxWidthFraction = width;
		mMaxHeightFraction = height;
	}

	@Override
	public final void setItemChangeListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public final void setAdapterHelper(SelectionListener helper) {
		mSelectionListener = helper;
	}

	/**
	 * Returns the orientation code: 1 for horizontal, 2 for vertical.
	 */
	@Override
	public final int getSpanCount() {
		return mOrientation;
	}

	/**
	 * Called for every view layoutRow places; the child's tag is cast to GridViewTag on each call,
	 * so it must be one, or null.
	 */
	private void notifyItemBound(int position, View child) {
		GridViewTag holder = (GridViewTag) child.getTag();
		if (mSelectionListener != null) {
			ItemWidget itemWidget = holder.itemWidget;
			mSelectionListener.onItemLaidOut(position);
		}
	}

	@Override
	public final int getFirstVisiblePosition() {
		return scrollX;
	}

	@Override
	public final int getLastVisiblePosition() {
		return scrollY;
	}

	/**
	 * Lazily creates the layout state and the orientation helper; the constructor only assigns 1
	 * or 2, so the error case is reached only if mOrientation is changed elsewhere.
	 */
	private void ensureLayoutState() {
		if (mLayoutState == null) {
			mLayoutState = new GridLayoutState();
		}
		if (mOrientationHelper == null) {
			switch (mOrientation) {
			case HORIZONTAL:
				mOrientationHelper = new HorizontalOrientationHelper(this);
				break;

			case VERTICAL:
				mOrientationHelper = new VerticalOrientationHelper(this);
				break;

			default:
				throw new IllegalArgumentException("invalid orientation");
			}
		}
	}

	private View getLastChild() {
		return getChildAt(getChildCount() - 1);
	}

	/**
	 * True only when the first attached child is adapter position 0 and its left edge minus its
	 * line margin is at 0 or beyond; undecorated left is used.
	 */
	@Override
	public final boolean isAtStart() {
		// check first item
		View view = getChildAt(0);
		int position = getPosition(view);
		if (position == 0) {
			// check left side
			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;

			int left = view.getLeft();
			int topViewMargin = left - margin;
			if (topViewMargin >= 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Same test as isAtStart, applied to the first child's top edge.
	 */
	@Override
	public final boolean isEmptyLayout() {
		// check first item
		View view = getChildAt(0);
		int position = getPosition(view);
		if (position == 0) {
			// check top side
			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;

			int top = view.getTop();
			int topViewMargin = top - margin;
			if (topViewMargin >= 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True only when the last attached child is the adapter's final item and its decorated right
	 * plus margin is within the end padding.
	 */
	@Override
	public final boolean isAtEnd() {
		// check last item
		View view = getLastChild();
		int position = getPosition(view);

		if (position == mState.getItemCount() - 1) {
			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;

			int right = getDecoratedRight(view);
			int topViewMargin = right + margin;
			if (topViewMargin <= mOrientationHelper.getEndAfterPadding()) {
				return true;
			}
			return false;
		}
		return false;

	}

	/**
	 * Cross-axis space as reported by the orientation helper.
	 */
	public final int getEndSpace() {
		return mOrientationHelper.getTotalSpaceInOther();
	}

	/**
	 * Total space along the scroll axis as reported by the orientation helper.
	 */
	public final int getTotalSpace() {
		return mOrientationHelper.getTotalSpace();
	}

	/**
	 * Same test as isAtEnd, applied to the last child's decorated bottom.
	 */
	@Override
	public final boolean isReady() {
		// check last item
		View view = getLastChild();
		int position = getPosition(view);

		if (position == mState.getItemCount() - 1) {
			GridItem gridItem = mLayoutState.items.get(position);
			int margin = gridItem.margin;

			int bottom = getDecoratedBottom(view);
			int topViewMargin = bottom + margin;
			if (topViewMargin <= mOrientationHelper.getEndAfterPadding()) {
				return true;
			}
			return false;
		}
		return false;
	}
}
