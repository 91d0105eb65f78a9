/*
 * Maps the generic start, end and size queries of OrientationHelper onto the horizontal axis of
 * the wrapped layout manager. Start is the left edge, end is the right edge, and the other axis is
 * height. Decorated sizes and edges include the child's margins, so they describe the full space a
 * child takes in layout.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class HorizontalOrientationHelper extends OrientationHelper {
   HorizontalOrientationHelper(RecyclerView.LayoutManager layoutManager) {
      super(layoutManager);
   }

   @Override
   public final int getEndAfterPadding() {
      return this.mLayoutManager.getWidth() - this.mLayoutManager.getPaddingRight();
   }

   @Override
   public final int getEnd() {
      return this.mLayoutManager.getWidth();
   }

   @Override
   public final void offsetChildren(int amount) {
      this.mLayoutManager.offsetChildrenHorizontal(amount);
   }

   @Override
   public final int getStartAfterPadding() {
      return this.mLayoutManager.getPaddingLeft();
   }

   @Override
   public final int getStartPadding() {
      return this.mLayoutManager.getPaddingTop();
   }

   @Override
   public final int getDecoratedMeasurement(View view) {
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
      // For example, a child 100 wide with a left margin of 8 and a right margin of 4 measures
      // 112.
      return this.mLayoutManager.getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
   }

   @Override
   public final int getDecoratedMeasurementInOther(View view) {
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
      return this.mLayoutManager.getDecoratedMeasuredHeight(view) + layoutParams.topMargin + layoutParams.bottomMargin;
   }

   @Override
   public final int getDecoratedEnd(View view) {
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
      return this.mLayoutManager.getDecoratedRight(view) + layoutParams.rightMargin;
   }

   @Override
   public final int getDecoratedStart(View view) {
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
      // The end adds the right margin and the start subtracts the left margin, so the span from
      // start to end covers the margins on both sides.
      return this.mLayoutManager.getDecoratedLeft(view) - layoutParams.leftMargin;
   }

   @Override
   public final int getTotalSpace() {
      // For example, a width of 1080 with 16 left and 16 right padding gives 1048.
      return this.mLayoutManager.getWidth() - this.mLayoutManager.getPaddingLeft() - this.mLayoutManager.getPaddingRight();
   }

   @Override
   public final int getOrientationTotalSpace() {
      // The same inner-size calculation along the vertical axis, which is the other axis here.
      return this.mLayoutManager.getHeight() - this.mLayoutManager.getPaddingTop() - this.mLayoutManager.getPaddingBottom();
   }
}
