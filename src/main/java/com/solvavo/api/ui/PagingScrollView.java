package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll view that holds a scrolling box widget (its first child); a form docks it by that child.
 * With paging on, a drag that ends comes to rest on a whole page (a multiple of the view's
 * height); with auto scroll off, a child taking focus is not scrolled into sight; scroll mode 1
 * (ScrollableBox.MODE_HORIZONTAL) takes no vertical drags.
 */
public class PagingScrollView extends ScrollView {
    private boolean pagingEnabled;
    private boolean autoScrollEnabled = true;
    private int scrollMode;

    public PagingScrollView(Context context) {
        super(context);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setScrollMode(int mode) {
        scrollMode = mode;
    }

    public void setAutoScrollEnabled(boolean enabled) {
        autoScrollEnabled = enabled;
    }

    /** Inside a pull-to-refresh holder (not standalone) the holder shows the pull, so no overscroll glow. */
    public void setStandalone(boolean standalone) {
        setOverScrollMode(standalone ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In horizontal mode the touch is never intercepted, so children receive the whole
        // gesture.
        return scrollMode != ScrollableBox.MODE_HORIZONTAL && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollMode == ScrollableBox.MODE_HORIZONTAL) {
            // Not consuming the event leaves it to the parent.
            return false;
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // The height check keeps the division off an unlaid view. Example: height 800 and scrollY
        // 1300 give 1.625, which rounds to 2, so the view settles at 1600.
        if (pagingEnabled && getHeight() > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            smoothScrollTo(getScrollX(), Math.round(getScrollY() / (float) getHeight()) * getHeight());
        }
        return handled;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A zero delta keeps the scroll position where it is when a child takes focus.
        return autoScrollEnabled ? super.computeScrollDeltaToGetChildRectOnScreen(rect) : 0;
    }
}
