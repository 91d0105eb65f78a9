/*
 * A vertical or horizontal LinearLayout that puts itself inside a ScrollContainerView created in
 * its constructor, so callers add children to this layout while the container does the scrolling.
 * The child add and remove methods pass straight through to LinearLayout. getContentView returns
 * this layout and getScrollView returns the container. The scroll-to methods post scrollTo calls
 * onto the container instead of scrolling at once.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import app.animation.FlexNativeView;

public final class ScrollableLinearLayout extends LinearLayout implements ScrollHost {

    /**
     * The container is the view a parent must attach, because this layout is already its child.
     */
    private ScrollContainerView scrollView;

    public ScrollableLinearLayout(Context context) {
        super(context);
        
        scrollView = new ScrollContainerView(context);
        // fillViewport stretches this layout to at least the viewport height when its content is
        // shorter.
        scrollView.setFillViewport(true);
        scrollView.setScrollContainer(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setSmoothScrollingEnabled(true);

        // This makes the container this layout's parent, so this layout cannot be added to another
        // parent.
        scrollView.addView(this);
    }

    @Override
    public final void setOrientation(int  orientation) {
        super.setOrientation(orientation);
    }

    @Override
    public final void setScrollBarVisible(boolean visible) {
        
    }

    @Override
    public final void setGestureEvent(GestureEvent event) {

    }

    @Override
    public final void setScrollCallback(FlexNativeView.LayoutRefreshCallback callback) {

    }

    @Override
    public final void setScrollListener(FlexNativeView.FlexLayoutParams listener) {

    }

    @Override
    public final ViewGroup getContentView() {
        return this;
    }

    @Override
    public final void setScrollEnabledFlag(boolean enabled) {

    }

    @Override
    public final void setFlingEnabled(boolean enabled) {
        
    }

    @Override
    public final void setOverScrollEnabled(boolean enabled) {

    }

    @Override
    public final void setPagingEnabled(boolean enabled) {

    }

    @Override
    public final void setNestedScrollEnabled(boolean enabled) {

    }

    @Override
    public final void setScrollDuration(long duration) {

    }

    @Override
    public final void animateScroll(long xOffset, long yOffset, boolean animate) {

    }

    @Override
    public final void scrollToTop() {
        // Posting runs the scroll on the UI thread after the messages already queued, so it comes
        // after a layout queued before it instead of using stale sizes.
        scrollView.post(new Runnable() {
            @Override
            public final void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public final void scrollToBottom() {
        if (scrollView != null) {
            scrollView.post(new Runnable() {

                @Override
                public final void run() {
                    // The check runs when the Runnable executes, not when it is posted, so a
                    // scroll queued before the activity context is cleared is skipped.
                    if (KonyMain.getActContext() != null) {
                        // The y target is the full measured content height. For example, with 2000
                        // px of content in an 800 px viewport it asks for y=2000, though the last
                        // screenful starts at 1200.
                        scrollView.scrollTo(0, getMeasuredHeight());
                    }
                }
            });
        }
    }

    @Override
    public final void scrollToPosition(final int x, final int y) {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public final void run() {
                    if (KonyMain.getActContext() != null) {
                        // x and y are absolute offsets captured at call time, not amounts added to
                        // the current position.
                        scrollView.scrollTo(x, y);
                    }
                }
            });
        }
    }

    @Override
    public final void setHeaderHeight(int height) {
        
    }

    @Override
    public final void setFooterHeight(int height) {
        
    }

    @Override
    public final ViewGroup getScrollView() {
        return scrollView;
    }

    @Override
    public final void addChild(View view) {
        // Children go into this layout, not into the container, whose only child is this layout.
        addView(view);
    }

    @Override
    public final void addChildWithParams(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    @Override
    public final void addChildAtWithParams(View view, int index, ViewGroup.LayoutParams params) {
        addView(view, index, params);
    }

    @Override
    public final void addChildAt(View child, int index) {
        addView(child, index);
    }

    @Override
    public final void removeChild(View view) {
        removeView(view);
    }

}
