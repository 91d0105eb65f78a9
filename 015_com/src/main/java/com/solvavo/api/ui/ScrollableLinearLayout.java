/*
 * Implements ScrollableContainer with a LinearLayout that places itself inside a ContentScrollView
 * it creates. Children are added to this layout, while getScrollContainer returns the scroll view,
 * which is the view a parent must hold. Scroll requests are posted to the scroll view as runnables
 * instead of scrolling right away.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.recycler.FlexLayoutParams;
import app.recycler.ItemParams;

public final class ScrollableLinearLayout extends LinearLayout
    implements ScrollableContainer {

    ContentScrollView scrollView;

    public ScrollableLinearLayout(final Context context) {
        super(context);
        // fillViewport stretches this layout to at least the viewport's height; the vertical
        // scroll bar is shown and the horizontal one hidden.
        scrollView = new ContentScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setScrollContainer(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setSmoothScrollingEnabled(true);
        // The scroll view becomes this layout's parent, so this layout cannot be added to another
        // parent directly.
        scrollView.addView(this);
    }

    @Override
    public final void setOrientation(final int orientation) {
        super.setOrientation(orientation);
    }

    /**
     * Children belong here, inside the scroll view, not on the scroll view itself.
     */
    public final ViewGroup getContentView() {
        return this;
    }

    public final void scrollToTop() {
        // Posting defers the scroll to a later turn of the UI thread's message queue instead of
        // scrolling during the current call.
        scrollView.post(new ScrollToTopTask(this));
    }

    public final void scrollToBottom() {

        if (scrollView != null) {
            scrollView.post(new ScrollToBottomTask(this));
        }
    }

    public final void scrollToPosition(final int x, final int y) {

        if (scrollView != null) {
            scrollView.post(new ScrollToPositionTask(this, x, y));
        }
    }

    /**
     * Returns the outer scroll view, the view to attach to a parent, since this layout is already
     * its child.
     */
    public final ViewGroup getScrollContainer() {
        return scrollView;
    }

    public final void setScrollingEnabled(final boolean scrollingEnabled) {
    }

    public final void setFlexParams(final FlexLayoutParams flexParams) {
    }

    /**
     * These addChild variants pass straight to the matching LinearLayout.addView overloads.
     */
    public final void addChild(final View view) {
        addView(view);
    }

    public final void addChild(final View view, final int index) {
        addView(view, index);
    }

    public final void addChild(final View view, final int index,
        final ViewGroup.LayoutParams params) {
        addView(view, index, params);
    }

    public final void addChild(final View view,
        final ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    public final void setHeaderHeight(final int height) {
    }

    public final void setFooterHeight(final int height) {
    }

    public final void animateScroll(final long l1, final long l2,
        final boolean flag) {
    }

    public final void setFocusLocked(final boolean focusLocked) {
    }

    public final void setClipEnabled(final boolean clipEnabled) {
    }

    public final void setDividerEnabled(final boolean dividerEnabled) {
    }

    public final void setItemParams(final ItemParams itemParams) {
    }

    public final void setStateListener(final StateListener listener) {
    }

    public final void setAnimationDuration(final long duration) {
    }

    public final void setCacheEnabled(final boolean cacheEnabled) {
    }

    public final void removeChild(final View view) {
        removeView(view);
    }

    public final void setHapticEnabled(final boolean hapticEnabled) {
    }
}
