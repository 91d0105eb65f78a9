package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.animation.FlexNativeView;

/**
 * A form's scrolling content (009 ScrollableLinearLayout): the layout that holds the form's widgets,
 * the scroll view it sits in (getScrollView, the view a parent attaches), where it scrolls to, and
 * the scroll options the form passes on.
 */
public interface ScrollHost {
    void setScrollBarVisible(boolean visible);

    void setGestureEvent(GestureEvent event);

    void setScrollCallback(FlexNativeView.LayoutRefreshCallback callback);

    void setScrollListener(FlexNativeView.FlexLayoutParams listener);

    /**
     * The inner layout that holds the form's widgets.
     */
    ViewGroup getContentView();

    void setScrollEnabledFlag(boolean enabled);

    void setFlingEnabled(boolean enabled);

    void setOverScrollEnabled(boolean enabled);

    void setPagingEnabled(boolean enabled);

    void setNestedScrollEnabled(boolean enabled);

    void setScrollDuration(long duration);

    void animateScroll(long xOffset, long yOffset, boolean animate);

    void scrollToTop();

    void scrollToBottom();

    void scrollToPosition(int x, int y);

    void setHeaderHeight(int height);

    void setFooterHeight(int height);

    /**
     * The view to attach to a parent, rather than the content view.
     */
    ViewGroup getScrollView();

    void addChild(View view);

    void addChildWithParams(View view, ViewGroup.LayoutParams params);

    void addChildAtWithParams(View view, int index, ViewGroup.LayoutParams params);

    void addChildAt(View child, int index);

    void removeChild(View view);
}
