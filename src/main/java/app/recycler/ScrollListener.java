package app.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

// Keeps the list's sticky section header in step with the first visible row while it scrolls.
final class ScrollListener extends RecyclerView.OnScrollListener {
    private final SegmentCollectionView view;

    ScrollListener(SegmentCollectionView view) {
        this.view = view;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            view.updateHeader(first - view.itemOffset);
            view.invalidate();
        }
    }
}
