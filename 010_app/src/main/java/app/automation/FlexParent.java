/*
 * Exposes the container measurements, children and frame time that flex layout strategies read
 * while measuring and placing children.
 */
package app.automation;

import android.view.View;

/**
 * Container queried by the flex layout strategies.
 */
public interface FlexParent
{

    long getFrameTime();

    int getTopEdge();

    int getBottomEdge();

    int[] measureChildBounds(View element, FlexLayoutParams lp);

	int getChildCount();

	View getChildAt(int index);

	int getContentWidth();

	int getContentHeight();

}
