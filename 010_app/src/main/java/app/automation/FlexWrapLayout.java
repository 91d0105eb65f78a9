/*
 * Positions flex children from their layout params and writes the results into each params'
 * bounds. onChildMeasure resolves the horizontal position, and onChildPlace resolves the vertical
 * margins and a running y. onChildLayout then copies the resolved pixel values back into the
 * params' record. onAfterChild instead places a child above the previous sibling, or above the
 * parent's bottom edge when there is none.
 */
package app.automation;

import android.view.View;

/**
 * Flex layout strategy that stacks children vertically. The horizontal position comes from the
 * center-x, left or right value; the vertical position follows the previous sibling.
 * The value 9221120237041090560L (the bit pattern of Double.NaN) marks an unset value.
 */
public final class FlexWrapLayout extends FlexLayoutStrategy
{

    /**
     * Only one of the three horizontal values is used, and x is derived from bounds.width, so
     * width must already be set; centerX resolving to 100 with width 40 gives x 80.
     */
    @Override
    protected final void onChildMeasure(final FlexParent parent, final FlexLayoutParams params, final View child, final long mode)
    {
        // Center-x wins over left, left wins over right
        if (params.centerX != 9221120237041090560L)
        {
            params.bounds.x = (int) (FlexValueUtil.resolve(params.centerX, mode, parent.getContentWidth()) - params.bounds.width / 2);
        }
        else if (params.leftOffset != 9221120237041090560L)
        {
            params.bounds.x = (int) FlexValueUtil.resolve(params.leftOffset, mode, parent.getContentWidth());
        }
        else if (params.rightOffset != 9221120237041090560L)
        {
            // The right offset is measured from the content's right edge: content width 300,
            // offset 20 and child width 40 give x 240.
            params.bounds.x = (int) (parent.getContentWidth() - FlexValueUtil.resolve(params.rightOffset, mode, parent.getContentWidth()) - params.bounds.width);
        }
    }

    @Override
    protected final void onChildPlace(final FlexParent parent, final FlexLayoutParams params, final View child, final long mode)
    {
        if (params.centerY != 9221120237041090560L)
        {
            params.bounds.topMargin = (int) (FlexValueUtil.resolve(params.centerY, mode, parent.getContentHeight()) - params.bounds.height / 2);
        }
        else if (params.topOffset != 9221120237041090560L)
        {
            params.bounds.topMargin = (int) FlexValueUtil.resolve(params.topOffset, mode, parent.getContentHeight());
        }
        // The bottom margin is resolved apart from the top branch, so a child can carry both
        // margins.
        if (params.bottomOffset != 9221120237041090560L)
        {
            params.bounds.bottomMargin = (int) FlexValueUtil.resolve(params.bottomOffset, mode, parent.getContentHeight());
        }
        // Continue below the previous sibling
        if (child != null)
        {
            // The child argument's bounds act as the preceding element, and y is added to rather
            // than reset: sibling y 10, height 50, bottom margin 5, top margin 8 and starting y 0
            // give 73.
            final FlexLayoutParams prevLp = (FlexLayoutParams) child.getLayoutParams();
            if (prevLp != null && prevLp.bounds != null)
            {
                params.bounds.y = params.bounds.y + prevLp.bounds.y + prevLp.bounds.height + prevLp.bounds.bottomMargin;
            }
            params.bounds.y += params.bounds.topMargin;
        }
        else
        {
            params.bounds.y += params.bounds.topMargin;
        }
    }

    @Override
    protected final void onChildLayout(final FlexParent parent, final View child, final FlexLayoutParams params, final View previousSibling, final long screenWidth)
    {
        super.onChildLayout(parent, child, params, previousSibling, screenWidth);
        // Store the resolved layout values back into the record
        if (params.record != null)
        {
            // The record receives plain pixel values, not the unset marker; with content width
            // 300, x 80 and width 40, rightOffset becomes 180 and centerX 100.
            params.record.leftOffset = params.bounds.x;
            params.record.topOffset = params.bounds.topMargin;
            params.record.rightOffset = parent.getContentWidth() - (params.bounds.x + params.bounds.width);
            params.record.bottomOffset = params.bounds.bottomMargin;
            params.record.centerX = params.bounds.x + params.bounds.width / 2;
            params.record.centerY = params.bounds.topMargin + params.bounds.height / 2;
        }
    }

    @Override
    protected final void onAfterChild(final FlexParent parent, final FlexLayoutParams params, final View previousSibling)
    {
        // Places the child above the previous sibling
        if (previousSibling != null)
        {
            final FlexLayoutParams prevLp = (FlexLayoutParams) previousSibling.getLayoutParams();
            if (prevLp != null && prevLp.bounds != null)
            {
                // Starts at the sibling's top edge minus its top margin, then steps up by this
                // child's height and bottom margin: sibling y 200, top margin 10, height 40 and
                // bottom margin 5 give 145.
                params.bounds.y = prevLp.bounds.y - prevLp.bounds.topMargin;
            }
            params.bounds.y -= params.bounds.height + params.bounds.bottomMargin;
        }
        else
        {
            // No previous sibling -- place above the bottom edge
            params.bounds.y = parent.getBottomEdge() - (params.bounds.height + params.bounds.bottomMargin);
        }
    }
}
