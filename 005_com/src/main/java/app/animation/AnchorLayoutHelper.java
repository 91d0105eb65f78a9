package app.animation;

import android.view.View;

/**
 * Places each child horizontally by one anchor and stacks children vertically below their previous
 * sibling.
 */
public final class AnchorLayoutHelper extends FlexLayoutEngine
{
	@Override
	protected void onResolveSibling(LayoutContainer instance, FlexLayoutParams l, View prev, long layoutTime)
	{
		// centerX takes priority over left, and left over right. With none set, frame.x is left
		// unchanged.
		if (l.centerXUnits != 9221120237041090560L)
		{
			l.frame.x = (int) (FlexUnits.resolve(l.centerXUnits, layoutTime, instance.getInnerWidth()) - (l.frame.width / 2));
		}
		else if (l.leftUnits != 9221120237041090560L)
		{
			l.frame.x = (int) FlexUnits.resolve(l.leftUnits, layoutTime, instance.getInnerWidth());
		}
		else if (l.rightUnits != 9221120237041090560L)
		{
			// Example: inner width 300, right 20 and width 100 give x = 180.
			l.frame.x = (int) (instance.getInnerWidth() - FlexUnits.resolve(l.rightUnits, layoutTime, instance.getInnerWidth()) - l.frame.width);
		}
	}

	@Override
	protected void onAdjustSibling(LayoutContainer instance, FlexLayoutParams l, View prev, long layoutTime)
	{
		// centerY takes priority over top. bottom is resolved separately as the gap left below the
		// child.
		if (l.centerYUnits != 9221120237041090560L)
		{
			l.frame.offsetY = (int) (FlexUnits.resolve(l.centerYUnits, layoutTime, instance.getInnerHeight()) - (l.frame.height / 2));
		}
		else if (l.topUnits != 9221120237041090560L)
		{
			l.frame.offsetY = (int) FlexUnits.resolve(l.topUnits, layoutTime, instance.getInnerHeight());
		}

		if (l.bottomUnits != 9221120237041090560L)
		{
			l.frame.endGap = (int) FlexUnits.resolve(l.bottomUnits, layoutTime, instance.getInnerHeight());
		}

		if (prev != null)
		{
			FlexLayoutParams prevParams = (FlexLayoutParams) prev.getLayoutParams();
			if (prevParams != null && prevParams.frame != null)
			{
				// Stacks below the previous sibling, past its height and its bottom gap.
				l.frame.y += prevParams.frame.y + prevParams.frame.height + prevParams.frame.endGap;
			}
			l.frame.y += l.frame.offsetY;
		}
		else
		{
			l.frame.y += l.frame.offsetY;
		}
	}

	@Override
	protected void resolvePreviousSibling(LayoutContainer instance, View c, FlexLayoutParams l, View prev, long layoutTime)
	{
		super.resolvePreviousSibling(instance, c, l, prev, layoutTime);
		if (l.linked != null)
		{
			l.linked.leftUnits = l.frame.x;
			l.linked.topUnits = l.frame.offsetY;
			l.linked.rightUnits = instance.getInnerWidth() - (l.frame.x + l.frame.width);
			l.linked.bottomUnits = l.frame.endGap;
			l.linked.centerXUnits = l.frame.x + (l.frame.width / 2);
			l.linked.centerYUnits = l.frame.offsetY + (l.frame.height / 2);
		}
	}
	
	/**
	 * Stacks upward from the inner bottom. Each child ends its own bottom gap above the previous
	 * slot.
	 */
	@Override
	protected void onPositionChild(LayoutContainer instance, FlexLayoutParams l, View prev)
	{
		if (prev != null)
		{
			FlexLayoutParams prevParams = (FlexLayoutParams) prev.getLayoutParams();
			if (prevParams != null && prevParams.frame != null)
			{
				l.frame.y = prevParams.frame.y - prevParams.frame.offsetY;
			}
			l.frame.y -= l.frame.height + l.frame.endGap;
		}
		else
		{
			l.frame.y = instance.getInnerBottom() - (l.frame.height + l.frame.endGap);
		}
	}
}
