/*
 * Places one child inside a grid container from its anchor constraints and writes the pixel
 * results into the child's bounds. Horizontally one anchor wins, tried in the order centre, left,
 * right. Vertically the centre or top sets the top margin, and the bottom sets the bottom margin
 * on its own; the child is then stacked below a reference view when one is given. After the base
 * placement runs, positionChild copies the computed edges and centre into the resolved record.
 * layoutFromBottom stacks upward from a reference view, or from the container's inner bottom.
 */
package app.ar;

import android.view.View;

// 9221120237041090560L is the bit pattern of Double.NaN and marks an unset constraint
public final class AnchorLayout
  extends LayoutStrategy
{
  @Override
  protected final void layoutHorizontal(GridContainer paramGridContainer, AddableContainer.ConstraintParams paramConstraintParams, View paramView, long paramLong)
  {
    // The first set anchor returns, so a centre anchor overrides left and right; a centre
    // resolving to 200 with width 100 gives x = 150.
    if (paramConstraintParams.centerX != 9221120237041090560L) {
      paramConstraintParams.bounds.x = ((int)(AddableContainer.ConstraintMath.resolve(paramConstraintParams.centerX, paramLong, paramGridContainer.getInnerWidth()) - paramConstraintParams.bounds.width / 2));
      return;
    }
    if (paramConstraintParams.left != 9221120237041090560L) {
      paramConstraintParams.bounds.x = ((int)AddableContainer.ConstraintMath.resolve(paramConstraintParams.left, paramLong, paramGridContainer.getInnerWidth()));
      return;
    }
    if (paramConstraintParams.right != 9221120237041090560L) {
      // Right is a distance from the inner right edge: inner width 400, right resolving to 20 and
      // width 100 give x = 280. With no horizontal anchor set, x keeps its prior value.
      paramConstraintParams.bounds.x = ((int)(paramGridContainer.getInnerWidth() - AddableContainer.ConstraintMath.resolve(paramConstraintParams.right, paramLong, paramGridContainer.getInnerWidth()) - paramConstraintParams.bounds.width));
    }
  }
  
  @Override
  protected final void layoutVertical(GridContainer paramGridContainer, AddableContainer.ConstraintParams paramConstraintParams, View paramView, long paramLong)
  {
    if (paramConstraintParams.centerY != 9221120237041090560L) {
      paramConstraintParams.bounds.topMargin = ((int)(AddableContainer.ConstraintMath.resolve(paramConstraintParams.centerY, paramLong, paramGridContainer.getInnerHeight()) - paramConstraintParams.bounds.height / 2));
    } else if (paramConstraintParams.top != 9221120237041090560L) {
      paramConstraintParams.bounds.topMargin = ((int)AddableContainer.ConstraintMath.resolve(paramConstraintParams.top, paramLong, paramGridContainer.getInnerHeight()));
    }
    // Bottom is checked apart from centre and top, so both margins can be set at once.
    if (paramConstraintParams.bottom != 9221120237041090560L) {
      paramConstraintParams.bounds.bottomMargin = ((int)AddableContainer.ConstraintMath.resolve(paramConstraintParams.bottom, paramLong, paramGridContainer.getInnerHeight()));
    }
    if (paramView != null)
    {
      AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)paramView.getLayoutParams();
      if ((localConstraintParams != null) && (localConstraintParams.bounds != null)) {
        // With a reference view the child goes below it: a reference at y 10 with height 40 and
        // bottom margin 5, plus a top margin of 8, adds 63 to y. Because the adds are cumulative,
        // y must already hold its starting value.
        paramConstraintParams.bounds.y += localConstraintParams.bounds.y + localConstraintParams.bounds.height + localConstraintParams.bounds.bottomMargin;
      }
      paramConstraintParams.bounds.y += paramConstraintParams.bounds.topMargin;
      return;
    }
    paramConstraintParams.bounds.y += paramConstraintParams.bounds.topMargin;
  }
  
  @Override
  protected final void positionChild(GridContainer paramGridContainer, View paramView1, AddableContainer.ConstraintParams paramConstraintParams, View paramView2, long paramLong)
  {
    super.positionChild(paramGridContainer, paramView1, paramConstraintParams, paramView2, paramLong);
    if (paramConstraintParams.resolved != null)
    {
      paramConstraintParams.resolved.left = paramConstraintParams.bounds.x;
      paramConstraintParams.resolved.top = paramConstraintParams.bounds.topMargin;
      // Right is stored as the gap to the inner right edge: inner width 400, x 50 and width 100
      // give right 250 and centerX 100.
      paramConstraintParams.resolved.right = (paramGridContainer.getInnerWidth() - (paramConstraintParams.bounds.x + paramConstraintParams.bounds.width));
      paramConstraintParams.resolved.bottom = paramConstraintParams.bounds.bottomMargin;
      paramConstraintParams.resolved.centerX = (paramConstraintParams.bounds.x + paramConstraintParams.bounds.width / 2);
      paramConstraintParams.resolved.centerY = (paramConstraintParams.bounds.topMargin + paramConstraintParams.bounds.height / 2);
    }
  }
  
  @Override
  protected final void layoutFromBottom(GridContainer paramGridContainer, AddableContainer.ConstraintParams paramConstraintParams, View paramView)
  {
    if (paramView != null)
    {
      AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)paramView.getLayoutParams();
      if ((localConstraintParams != null) && (localConstraintParams.bounds != null)) {
        // Starts from the reference's top edge less its top margin, then moves up by this child's
        // height and bottom margin: reference y 300, top margin 10, height 50 and bottom margin 5
        // give y 235. If the reference has no bounds, the subtraction applies to the current y.
        paramConstraintParams.bounds.y = (localConstraintParams.bounds.y - localConstraintParams.bounds.topMargin);
      }
      paramConstraintParams.bounds.y -= (paramConstraintParams.bounds.height + paramConstraintParams.bounds.bottomMargin);
      return;
    }
    // Without a reference the child sits on the inner bottom edge, and its bottom margin is kept
    // as a gap.
    paramConstraintParams.bounds.y = (paramGridContainer.getInnerBottom() - (paramConstraintParams.bounds.height + paramConstraintParams.bounds.bottomMargin));
  }
}
