package app.automation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reads child and parent extents along one axis of a layout manager, so GridLayoutManager can lay
 * out rows or columns with the same code: "start/end" is the layout axis, "other" the cross axis.
 */
public abstract class OrientationHelper {
    protected final RecyclerView.LayoutManager mLayoutManager;

    private int lastTotalSpace = Integer.MIN_VALUE;

    OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    // orientation 1 lays out along x (columns), 2 along y (rows)
    public static OrientationHelper createOrientationHelper(RecyclerView.LayoutManager layoutManager, int orientation) {
        switch (orientation) {
            case 1:
                return new HorizontalOrientationHelper(layoutManager);
            case 2:
                return new VerticalOrientationHelper(layoutManager);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    // how much the total space grew since the previous call (0 on the first)
    public int getTotalSpaceChange() {
        int total = getTotalSpace();
        int change = lastTotalSpace == Integer.MIN_VALUE ? 0 : total - lastTotalSpace;
        lastTotalSpace = total;
        return change;
    }

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getEnd();

    public abstract int getStartPadding();

    public abstract int getTotalSpace();

    public abstract int getOrientationTotalSpace();

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract void offsetChildren(int amount);
}
