/*
 * Scrolls a SegmentList so a position sits at an offset from the top equal to the height of a
 * child view measured at the list's width.
 */
package ui.flex;

import android.view.View;

final class ScrollToPositionRunnable implements Runnable {

    private int position;
    private SegmentList list;

    ScrollToPositionRunnable(SegmentList list, int position) {
        this.list = list;
        this.position = position;
    }

    public final void run() {
        int maxIndex = list.getCount() - list.getChildCount();
        // The child index is capped at count minus child views; with 20 items and 6 children,
        // position 18 measures child 14.
        int adjustedIndex = position > maxIndex ? maxIndex : position;
        View view = list.childViewProvider != null ? list.childViewProvider
                .getChildView(adjustedIndex) : null;
        if (view == null) {
            return;
        }
        int parentWidth = list.getMeasuredWidth();
        // Does nothing until the list has a measured width, because the child is measured to
        // exactly that width.
        if (parentWidth <= 0)
            return;
        list.measureChild(view, View.MeasureSpec.makeMeasureSpec(
                list.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The uncapped position is the one selected.
        list.setSelectionFromTop(position, view.getMeasuredHeight());
    }
}
