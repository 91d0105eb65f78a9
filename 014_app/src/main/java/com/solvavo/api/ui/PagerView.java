/*
 * Contract for a paging container: callers add and remove page views, attach an adapter and page
 * listeners, and set scrolling, looping, orientation and page size. Only method signatures are
 * declared here.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.automation.Pager;

public interface PagerView {
    void addHeaderView(View view);
    void addViewAt(View view, int i);
    void addViewAtWithParams(View view, int i, ViewGroup.LayoutParams layoutParams);
    void addViewWithParams(View view, ViewGroup.LayoutParams layoutParams);
    void animateScroll(long scrollPixels, long noOfPages, boolean direction);
    void clearPages();

    /**
     * Two separate groups are exposed: the content group holding the pages and the pager group
     * itself.
     */
    ViewGroup getContentView();
    ViewGroup getPagerView();

    void refresh();
    void removeView(View view);
    void scrollDelayed(long delay);

    void setAdapter(ItemChangeListener adapter);
    void setCurrentPage(int i);
    void setDragEnabled(boolean z);
    void setHorizontalScrollEnabled(boolean z);
    void setInfinite(boolean z);
    void setLoop(boolean z);
    void setOffscreenLimit(int limit);
    void setOrientation(int orientation);
    void setPageChangeListener(Pager.PageChangeListener pageChangeListener);
    void setPageListener(Pager.PageListener pageListener);
    /**
     * Takes a normal and a reduced page size together.
     */
    void setPageSize(int pageSize, int reducedPageSize);
    void setPagingEnabled(boolean z);
    void setSwipeEnabled(boolean enabled);
}
