/*
 * Sizes a SegmentList to fit all its rows once, just before the next draw. When an adapter is set
 * and wrapHeight is on, it adds up each row's measured height and one divider between each pair of
 * rows. It writes that sum into the list's layout params, posts a RelayoutRunnable and unregisters
 * itself. Without an adapter, or with wrapHeight off, it only unregisters.
 */
package ui.flex;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;

final class HeightFitListener implements ViewTreeObserver.OnPreDrawListener {

    final SegmentList list;

    HeightFitListener(SegmentList list) {
        this.list = list;
    }

    public boolean onPreDraw() {
        Adapter adapter = list.getAdapter();
        if (adapter == null || !(list.wrapHeight)) {
            ViewTreeObserver observer = list.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);
            return false;
        }
        int count = adapter.getCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            height += list.getMeasuredChild(i).getMeasuredHeight();
        }

        // Three rows of 40 with a divider of 2 give 120 + 2 * 2 = 124; the max keeps an empty list
        // from adding a negative divider term.
        height += list.getDividerHeight() * Math.max(0, count - 1);
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height;
        list.setLayoutParams(params);
        list.post(new RelayoutRunnable(this));
        ViewTreeObserver observer = list.getViewTreeObserver();
        observer.removeOnPreDrawListener(this);
        // Returning false cancels this frame's draw, so the list is drawn again once the new
        // height takes effect.
        return false;
    }
}
