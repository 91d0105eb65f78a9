package app.segment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The segment's grid mode: rows are laid out side by side, as many per line as the row template's
 * width lets fit in the list's width. With pull-to-refresh the first item is the refresh header,
 * which takes a whole line.
 */
final class SegGridLayoutManager extends GridLayoutManager {
    private boolean pullToRefreshHeader;

    SegGridLayoutManager(RecyclerView recyclerView) {
        // Starts at one span per line; onLayoutCompleted sets the real count once a row has been
        // measured.
        super(recyclerView.getContext(), 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header takes every span, so no row ever shares its line.
                return pullToRefreshHeader && position == 0 ? getSpanCount() : 1;
            }
        });
    }

    void setPullToRefreshHeader(boolean header) {
        // Only on a change, since invalidating drops the span cache and asks for a new layout.
        if (pullToRefreshHeader != header) {
            pullToRefreshHeader = header;
            invalidateItemHeights();
        }
    }

    /** Row sizes changed (variable row heights): the cached span layout is worked out again. */
    void invalidateItemHeights() {
        getSpanSizeLookup().invalidateSpanIndexCache();
        requestLayout();
    }

    // After a layout the width of a laid-out row tells how many rows fit on a line.
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // The header spans a whole line, so its width says nothing about how many rows fit.
            if (pullToRefreshHeader && getPosition(row) == 0) {
                continue;
            }
            int rowWidth = row.getMeasuredWidth();
            // Example: a 1080 px list and 300 px rows give 1080 / 300 = 3 per line. A width of 0
            // (not yet measured) gives 1.
            int spans = rowWidth > 0 && width > 0 ? Math.max(1, width / rowWidth) : 1;
            if (spans != getSpanCount()) {
                // Set only on a change, so settling on a count does not cause yet another layout.
                setSpanCount(spans);
            }
            // Only the first non-header row is measured.
            return;
        }
    }
}
