package com.solvavo.api.ui;

/**
 * The room a paged container leaves around each of its pages (PagedContainer.setPageLayoutParams),
 * in pixels.
 */
public final class LayoutParamsHolder {
    /**
     * These are fixed at construction; 0 means no room on that side.
     */
    public final int left, top, right, bottom;

    public LayoutParamsHolder(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
