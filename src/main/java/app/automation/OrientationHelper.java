package app.automation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reads child and parent extents along one axis of a layout manager, so GridLayoutManager can lay
 * out rows or columns with the same code: "start/end" is the layout axis, "other" the cross axis.
 */
abstract class OrientationHelper {
    protected final RecyclerView.LayoutManager mLayoutManager;

    OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getEnd();

    public abstract int getStartAfterPaddingInOther();

    public abstract int getTotalSpace();

    public abstract int getTotalSpaceInOther();

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract void offsetChildren(int amount);
}
