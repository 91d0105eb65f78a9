/*
 * Container as seen by layout code: parent size, children, flags, left padding, content bottom and
 * child bounds.
 */
package app.layout;

import android.view.View;

public interface FlexContainer {
    int getParentWidth();
    int getParentHeight();
    int[] computeChildBounds(View parent, FlexLayoutParams p);
    View getChildAt(int i);
    int getChildCount();
    long getLayoutFlags();
    int getPaddingLeft();
    int getContentBottom();
}
