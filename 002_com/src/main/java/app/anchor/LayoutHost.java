/*
 * Abstracts the parent container that anchor layouts query for size, children, padding, frame time
 * and per-child offsets.
 */
package app.anchor;

import android.view.View;

public interface LayoutHost {
    int getChildCount();

    View getChildAt(int index);

    int getParentWidth();

    int getParentHeight();

    int[] computeOffsets(View child, AnchorLayoutManager.AnchorLayoutParams lp);

    long getFrameTime();

    int getParentPadding();

    int getParentBottom();
}
