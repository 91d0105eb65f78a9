package app.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SpanLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Starts false and is set only in onLayoutCompleted; nothing shown resets it, so once true it
     * stays true for the life of this manager.
     */
    boolean layoutCompleted = false;
    public boolean enabled;

    abstract void setSpanRange(int position, int span);
    abstract void setSpanOffset(int position, int offset);
    abstract void resetSpans();
    abstract void recalculateSpans();
    abstract void applyAnchor(AnchorInfo anchor);
    abstract void setVisibleRange(long bottomTime, long topTime);
    abstract int getFirstVisiblePosition();
    abstract int getLastVisiblePosition();
    abstract int getSpanItemCount();
    abstract boolean canScrollForward();
    abstract boolean canScrollBackward();
    abstract void updateSpanBounds(long min, long max);
    abstract void updateSpanOffsets(long timeFirstVisible, long timeLastVisible);
    abstract void applyState(ScrollState state);
    abstract void detachSpanView(View view);
    // 1 horizontal list, 2 vertical list, 3 grid scrolling in scrollOrientation (2 vertical, 3 horizontal, else both)
    abstract int getListType();
    abstract void resetLayout();
    abstract void setViewportSize(int width, int height);
    abstract boolean isAtTopEdge();
    abstract boolean isAtBottomEdge();
    abstract boolean isAtLeftEdge();
    abstract boolean isAtRightEdge();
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
