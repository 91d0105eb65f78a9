/*
 * Contract for a paging view container. Callers add and remove page views, optionally at an index
 * or with layout params, and prepare or refresh the layout. They can scroll to a page or position
 * and switch paging, swipe, touch, bounce, looping and smooth scrolling on or off. Page selection
 * and page changes are reported through Pager listeners, and the pager view group and the content
 * view group are exposed separately.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.network.Pager;

public interface PagedContainer {
    public void addPageView(View view);

    public void addPageView(View view, int index);

    public void addPageView(View view, ViewGroup.LayoutParams layoutParams);

    public void addPageView(View view, int index, ViewGroup.LayoutParams layoutParams);

    public void removePageView(View view);

    public void prepareLayout();

    public void refreshLayout();

    public void scrollToPosition(long i, long j, boolean useCurve);

    public void scrollToPage(long pageNo);

    public void setQueuePageNo(int queuedPageno);

    public void setCurrentPage(int currentPage);

    public void setOrientation(int orientation);

    public void setBounceEnabled(boolean bounceEnabled);

    public void setPagingEnabled(boolean pagingEnabled);

    public void setSwipeEnabled(boolean swipeEnabled);

    public void setTouchEnabled(boolean touchEnabled);

    public void setSmoothScroll(boolean smoothScroll);

    public void setLooping(boolean looping);

    public void setPageLayoutParams(LayoutParamsHolder layoutParamsHolder);

    public void setSize(int height, int width);

    public void setOnPageSelectedListener(Pager.OnPageSelectedListener onPageSelectedListener);

    public void setOnPageChangeListener(Pager.OnPageChangeListener onPageChangeListener);

    public ViewGroup getPagerView();

    public ViewGroup getContentView();
}
