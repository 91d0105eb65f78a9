/*
 * Lays out the children of a flex container in a vertical flow. positionX picks one horizontal
 * anchor against the inner width. positionY turns top, centerY and bottom into the frame's
 * marginTop and marginBottom, then adds the previous sibling's bottom edge to frame.y, so siblings
 * must be handled in order and each previous frame must already be final. resolvePreviousSibling
 * copies the finished frame back into l.resolved as edge values. onRepositionChild instead
 * reassigns y so the children stack upward from the inner bottom.
 */
package app.animation;

import android.view.View;

import app.animation.FlexNativeView.FlexLayoutParams;
import app.animation.FlexNativeView.FlexUnits;

/**
 * Places each child horizontally by one anchor and stacks children vertically below their previous
 * sibling.
 */
public final class VerticalFlowLayoutStrategy extends FlexLayoutEngine
{
	@Override
	protected void positionX(LayoutContainer instance, FlexLayoutParams l, View prev, long layoutTime)
	{
		// centerX takes priority over left, and left over right. With none set, frame.x is left
		// unchanged.
		if (l.centerX != FlexUnits.NOT_SET)
		{
			// Example: a centerX resolving to 150 with width 100 gives x = 100. width / 2 is
			// integer division, so width 101 also gives 100.
			l.frame.x = (int) (FlexUnits.resolve(l.centerX, layoutTime, instance.getInnerWidth()) - (l.frame.width / 2));
		}
		else if (l.left != FlexUnits.NOT_SET)
		{
			l.frame.x = (int) FlexUnits.resolve(l.left, layoutTime, instance.getInnerWidth());
		}
		else if (l.right != FlexUnits.NOT_SET)
		{
			// Example: inner width 300, right 20 and width 100 give x = 180.
			l.frame.x = (int) (instance.getInnerWidth() - FlexUnits.resolve(l.right, layoutTime, instance.getInnerWidth()) - l.frame.width);
		}
	}

	@Override
	protected void positionY(LayoutContainer instance, FlexLayoutParams l, View prev, long layoutTime)
	{
		// centerY takes priority over top. bottom is resolved separately as the gap left below the
		// child.
		if (l.centerY != FlexUnits.NOT_SET)
		{
			// Only the top offset is stored here, and frame.y receives it below. Example: a
			// centerY resolving to 200 with height 60 gives marginTop 170.
			l.frame.marginTop = (int) (FlexUnits.resolve(l.centerY, layoutTime, instance.getInnerHeight()) - (l.frame.height / 2));
		}
		else if (l.top != FlexUnits.NOT_SET)
		{
			l.frame.marginTop = (int) FlexUnits.resolve(l.top, layoutTime, instance.getInnerHeight());
		}

		// This runs whichever branch above was taken, so a child can have both a top offset and a
		// bottom gap. The gap only pushes the next sibling down.
		if (l.bottom != FlexUnits.NOT_SET)
		{
			l.frame.marginBottom = (int) FlexUnits.resolve(l.bottom, layoutTime, instance.getInnerHeight());
		}

		// frame.y is added to rather than assigned, so whatever it held before this call stays as
		// a base.
		if (prev != null)
		{
			FlexLayoutParams prevParams = (FlexLayoutParams) prev.getLayoutParams();
			if (prevParams != null && prevParams.frame != null)
			{
				// Stacks below the previous sibling, past its height and its bottom gap.
				l.frame.y += prevParams.frame.y + prevParams.frame.height + prevParams.frame.marginBottom;
			}
			// Example: a previous sibling at y 10 with height 40 and bottom gap 5, and this
			// child's marginTop 8, add 10 + 40 + 5 + 8 = 63 to y.
			l.frame.y += l.frame.marginTop;
		}
		else
		{
			l.frame.y += l.frame.marginTop;
		}
	}

	@Override
	protected void resolvePreviousSibling(LayoutContainer instance, View c, FlexLayoutParams l, View prev, long layoutTime)
	{
		super.resolvePreviousSibling(instance, c, l, prev, layoutTime);
		if (l.resolved != null)
		{
			l.resolved.left = l.frame.x;
			l.resolved.top = l.frame.marginTop;
			// This is the gap from the child's right edge to the inner width. Inner width 300, x
			// 180 and width 100 give right 20, matching positionX's right branch.
			l.resolved.right = instance.getInnerWidth() - (l.frame.x + l.frame.width);
			l.resolved.bottom = l.frame.marginBottom;
			l.resolved.centerX = l.frame.x + (l.frame.width / 2);
			l.resolved.centerY = l.frame.marginTop + (l.frame.height / 2);
		}
	}
	
	/**
	 * Stacks upward from the inner bottom. Each child ends its own bottom gap above the previous
	 * slot.
	 */
	@Override
	protected void onRepositionChild(LayoutContainer instance, FlexLayoutParams l, View prev)
	{
		if (prev != null)
		{
			FlexLayoutParams prevParams = (FlexLayoutParams) prev.getLayoutParams();
			if (prevParams != null && prevParams.frame != null)
			{
				// Here y is assigned, not added: it starts at the previous sibling's top minus
				// that sibling's top margin.
				l.frame.y = prevParams.frame.y - prevParams.frame.marginTop;
			}
			// Example: a previous sibling at y 500 with marginTop 10, and this child with height
			// 40 and bottom gap 5, give y = 490 - 45 = 445.
			l.frame.y -= l.frame.height + l.frame.marginBottom;
		}
		else
		{
			// Example: inner bottom 600, height 40 and bottom gap 5 give y = 555.
			l.frame.y = instance.getInnerBottom() - (l.frame.height + l.frame.marginBottom);
		}
	}
}
