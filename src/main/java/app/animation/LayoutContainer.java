/*
 * Abstracts a container that exposes its children and inner content bounds, computes and requests
 * layout for each child, and supplies a default unit.
 */
package app.animation;

import android.view.View;

public interface LayoutContainer
{
	public int		getChildCount();
	public View		getChildAt(int position);
	public int		getInnerWidth();
	public int		getInnerHeight();
	public int		getInnerRight();
	public int		getInnerBottom();
	public int[]	getChildBounds(View child, FlexNativeView.FlexLayoutParams flp);
	public void		requestChildLayout(View child);
	public long		getDefaultUnit();
}
