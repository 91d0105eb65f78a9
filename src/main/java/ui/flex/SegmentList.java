package ui.flex;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * The segment's list view: rows from a LuaSegAdapter under headerCount header views. With wrapHeight
 * it is as high as its rows (HeightFitListener); it keeps the first row shown (firstVisibleRow).
 */
public class SegmentList extends ListView {
    /** Drawable states of a row: pressed, focused, selected (a row's state drawable picks by these). */
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};

    int headerCount;
    boolean wrapHeight;
    ChildViewProvider childViewProvider;
    int firstVisibleRow;

    public SegmentList(Context context) {
        super(context);
        setOnScrollListener(new ListScrollListener(this));
    }

    /** The first row shown, counted without the header views. */
    void updateScroll(int firstRow) {
        firstVisibleRow = firstRow;
    }

    /** Row i as the adapter makes it, measured at the list's width. */
    View getMeasuredChild(int i) {
        // Passing no convertView builds a fresh row view that is not attached to this list.
        View child = getAdapter().getView(i, null, this);
        // The width is exactly the list's measured width and the height is unspecified, so the
        // child reports its full height. The list must be measured first, or the width is 0.
        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return child;
    }

    /** Wraps the height to the rows when wrapHeight is set, once they are there to be measured. */
    void setWrapHeight(boolean wrap) {
        wrapHeight = wrap;
        if (wrap) {
            // Each call with true adds one more pre-draw listener.
            getViewTreeObserver().addOnPreDrawListener(new HeightFitListener(this));
        }
    }

    @Override
    protected void measureChild(View child, int widthSpec, int heightSpec) {
        super.measureChild(child, widthSpec, heightSpec);
    }
}
