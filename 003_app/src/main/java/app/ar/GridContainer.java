/*
 * Lets layout strategies read a container's children and inner bounds, and ask it to measure or
 * relayout one child.
 */
package app.ar;

import android.view.View;

public interface GridContainer
{
  int getChildCount();
  
  View getChildAt(int position);
  
  long getSizeLimit();
  
  int getInnerWidth();
  
  int getInnerTop();
  
  int getInnerBottom();
  
  int getInnerHeight();
  
  int[] measureChild(View paramView, AddableContainer.ConstraintParams paramConstraintParams);
  
  void relayoutChild(View paramView);
}
