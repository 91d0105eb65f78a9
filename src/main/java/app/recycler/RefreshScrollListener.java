package app.recycler;

import android.support.v7.widget.RecyclerView;

// Tells the list's RefreshListener when a scroll reaches the first or the last row.
final class RefreshScrollListener extends RecyclerView.OnScrollListener {
    private final SegmentCollectionView view;

    RefreshScrollListener(SegmentCollectionView view) {
        this.view = view;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RefreshListener listener = view.refreshListener;
        // The listener is read on every scroll, so one set later takes effect without registering
        // again.
        if (listener == null) {
            return;
        }
        // With refresh rows the list's own edge tests count them; without, the scroll range decides.
        boolean rows = view.hasRefreshRows();
        // Only scrolls toward the top (dy < 0) report the beginning and only scrolls toward the
        // bottom report the end. dy 0 reports nothing.
        if (dy < 0 && (rows ? view.isAtTop() : !recyclerView.canScrollVertically(-1))) {
            listener.onScrollEvent(ScrollEvents.REACHED_BEGINNING);
        } else if (dy > 0 && (rows ? view.isAtBottom() : !recyclerView.canScrollVertically(1))) {
            listener.onScrollEvent(ScrollEvents.REACHED_END);
        }
    }
}
