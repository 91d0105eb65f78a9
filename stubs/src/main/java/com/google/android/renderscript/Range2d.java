// Stand-in for the RenderScript Intrinsics Replacement Toolkit (not published on Maven): a rectangle of a bitmap.
package com.google.android.renderscript;

public final class Range2d {
    final int startX;
    final int endX;
    final int startY;
    final int endY;

    /** Columns startX..endX-1 and rows startY..endY-1. */
    public Range2d(int startX, int endX, int startY, int endY) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }
}
