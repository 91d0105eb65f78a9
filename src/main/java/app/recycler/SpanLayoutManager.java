package app.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.segment.LayoutListeners;

public abstract class SpanLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Starts false and is set only in onLayoutCompleted; nothing shown resets it, so once true it
     * stays true for the life of this manager.
     */
    protected boolean layoutCompleted = false;
    public boolean enabled;
    /** Set by a fill or scroll made outside a layout pass, so the pass it triggers is skipped once. */
    protected boolean mSkipLayout;

    public abstract void onItemsInserted(int positionStart, int itemCount);
    public abstract void onItemsRemoved(int positionStart, int itemCount);
    public abstract void clearLayout();
    public abstract void setItemCallback(LayoutListeners.ItemClickListener listener);
    public abstract void setPendingOffsets(long offsetX, long offsetY);
    public abstract int getHorizontalOffset();
    public abstract int getVerticalOffset();
    public abstract boolean isHorizontalScrollable();
    public abstract boolean isVerticalScrollable();
    public abstract void setLowerBounds(long x, long y);
    public abstract void setUpperBounds(long x, long y);
    public abstract void setScrollListener(LayoutListeners.ScrollReachListener listener);
    public abstract void onChildAttachedHook(View view);
    // 1 horizontal list, 2 vertical list, 3 grid scrolling in scrollOrientation (2 vertical, 3 horizontal, else both)
    public abstract int getOrientationType();
    public abstract void resetLayout();
    // a span layout sized from the list's flex width and height takes them here; lines and grids fill the measured list
    void setViewportSize(int width, int height) {
    }
    public abstract boolean isAtTopEdge();
    public abstract boolean isAtBottomEdge();
    public abstract boolean isAtLeftEdge();
    public abstract boolean isAtRightEdge();
    public int scrollOrientation;

    /**
     * Sets the flag before delegating, so the flag is already true while the superclass handles
     * completion.
     */
    @Override public void onLayoutCompleted(RecyclerView.State state) {
        layoutCompleted = true;
        super.onLayoutCompleted(state);
    }

}
