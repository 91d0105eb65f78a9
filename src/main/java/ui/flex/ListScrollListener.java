/*
 * Forwards scroll positions to the SegmentList, subtracting its header count so the index counts
 * data rows only.
 */
package ui.flex;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {

    private SegmentList list;

    ListScrollListener(SegmentList list) {
        this.list = list;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // With two headers and first visible item 5, updateScroll gets 3; while headers are on
        // screen the value can be negative.
        list.updateScroll(firstVisibleItem - list.headerCount);
    }
}
