package com.solvavo.api.ui;

import android.view.View;

import app.animation.ScrollStateListener;

/**
 * What a scrolling box adds to the plain box (BaseBox): its scroll view, where it scrolls to, and
 * the header, footer and pull-to-refresh around its content. ScrollableBox is the one that scrolls.
 */
public interface BoxWidget {
    String getWidgetType();

    /**
     * For ScrollableBox this is the scroll view that wraps the box, not the box itself.
     */
    View getScrollView();

    void scrollToChild(View view);

    /** Scrolls to the start of the given direction (ScrollableBox.MODE_*). */
    void scrollToX(int direction);

    /** Scrolls to the end of the given direction (ScrollableBox.MODE_*). */
    void scrollToY(int direction);

    void setScrollPosition(int x, int y);

    int getContentScrollX();

    int getContentScrollY();

    void setScrollMode(int mode);

    void setFullHeight(boolean fullHeight);

    void setScrollBarsEnabled(boolean enabled);

    void setFadingEdgeEnabled(boolean enabled);

    void setFadingEdgeLength(int length);

    void setPagingEnabled(boolean enabled);

    void setAutoScrollEnabled(boolean enabled);

    void setHeaderAtTop(boolean atTop);

    void setFooterAtBottom(boolean atBottom);

    void setScrollCallback(ScrollStateListener callback);

    void onDetached();
}
