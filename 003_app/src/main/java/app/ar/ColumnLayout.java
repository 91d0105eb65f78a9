/*
 * Lays children out on a twelve-column grid whose spans and offsets depend on screen orientation.
 * splitRows reads the orientation and groups the visible children into rows, writing each child's
 * width and left inset as percentages. layoutChildren measures and places each child with a
 * MarginAnchorLayout, relative to the child before it in its row. It then shifts each row down by
 * the summed heights of the rows above. updateChildren and measureHeight reuse the same row split.
 */
package app.ar;

import android.view.View;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

public final class ColumnLayout
  extends LayoutStrategy
{
  /**
   * splitRows sets this before it calls getSpan and getOffset. The value 1 is Android's portrait
   * orientation; any other value picks the landscape fields.
   */
  private int orientation = 0;
  
  private int getSpan(View paramView)
  {
    AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)paramView.getLayoutParams();
    short s;
    if (orientation == 1) {
      s = localConstraintParams.portraitSpan;
    } else {
      s = localConstraintParams.landscapeSpan;
    }
    // Besides returning the span, this writes the child's width as a percentage of twelve columns:
    // a span of 6 gives 50.0.
    localConstraintParams.widthConstraint = AddableContainer.ConstraintMath.encode(Double.valueOf(s / 12.0D * 100.0D), 536870912L);
    return s;
  }
  
  private int getOffset(View paramView)
  {
    AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)paramView.getLayoutParams();
    short s;
    if (orientation == 1) {
      s = localConstraintParams.portraitOffset;
    } else {
      s = localConstraintParams.landscapeOffset;
    }
    return s;
  }
  
  private static void applyOffset(View paramView, int paramInt)
  {
    // Uses the same scale as the span, so an offset of 3 columns sets left to 25.0.
    Double localDouble = Double.valueOf(paramInt / 12.0D * 100.0D);
    ((AddableContainer.ConstraintParams)paramView.getLayoutParams()).left = AddableContainer.ConstraintMath.encode(localDouble, 536870912L);
  }
  
  @Override
  public final void layoutChildren(GridContainer paramGridContainer)
  {
    // splitRows has already written each child's width and left constraints, which is why left is
    // not cleared in the reset below.
    ArrayList<Row> localArrayList = splitRows(paramGridContainer);
    LayoutStrategy localLayoutStrategy = new MarginAnchorLayout();
    int j = 0;
    int m = localArrayList.size();
    for (int i = 0; i < m; i++)
    {
      View localView1 = null;
      Row localRow = localArrayList.get(i);
      for (View localView2 : localRow.views)
      {
        AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)localView2.getLayoutParams();
        // the bit pattern of Double.NaN marks a constraint as unset
        localConstraintParams.right = 9221120237041090560L;
        localConstraintParams.top = 9221120237041090560L;
        localConstraintParams.bottom = 9221120237041090560L;
        localConstraintParams.minWidth = 9221120237041090560L;
        localConstraintParams.maxWidth = 9221120237041090560L;
        localConstraintParams.minHeight = 9221120237041090560L;
        localConstraintParams.maxHeight = 9221120237041090560L;
        localConstraintParams.centerX = 9221120237041090560L;
        localConstraintParams.centerY = 9221120237041090560L;
        localConstraintParams.bounds = new AddableContainer.Bounds();
        long l = resolveUnit(paramGridContainer, localView2);
        localLayoutStrategy.measureView(paramGridContainer, localView2, localConstraintParams, l);
        // localView1 is the child placed just before this one in the same row, or null for the
        // first child.
        localLayoutStrategy.positionChild(paramGridContainer, localView2, localConstraintParams, localView1, l);
        // The row takes the height of its tallest child: children of heights 40, 55 and 30 give
        // 55.
        int n = localConstraintParams.bounds.height;
        if (localRow.height < n) {
          localRow.height = n;
        }
        localView1 = localView2;
      }
      Iterator<View> localIterator = localRow.views.iterator();
      while (localIterator.hasNext())
      {
        View localView3 = localIterator.next();
        AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)localView3.getLayoutParams();
        // Second pass: j holds the total height of all earlier rows, so rows of 55 and 40 move the
        // third row's children down by 95. The cast requires the container to be an
        // AddableContainer.
        localConstraintParams.bounds.y += j;
        if (!((AddableContainer)paramGridContainer).isInLayout()) {
          paramGridContainer.relayoutChild(localView3);
        }
      }
      j += localRow.height;
    }
  }
  
  @Override
  public final void updateChildren(GridContainer paramGridContainer)
  {
    // Repeats the row split and updates each child's position against the child before it, without
    // remeasuring or resetting any constraints. relayoutChild is called here only while the
    // container is in layout.
    ArrayList<Row> localArrayList = splitRows(paramGridContainer);
    LayoutStrategy localLayoutStrategy = new MarginAnchorLayout();
    int m = localArrayList.size();
    for (int i = 0; i < m; i++)
    {
      View localView1 = null;
      Row localRow = localArrayList.get(i);
      for (View localView2 : localRow.views)
      {
        AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)localView2.getLayoutParams();
        resolveUnit(paramGridContainer, localView2);
        localLayoutStrategy.updatePosition(paramGridContainer, localConstraintParams, localView1);
        if (((AddableContainer)paramGridContainer).isInLayout()) {
          paramGridContainer.relayoutChild(localView2);
        }
        localView1 = localView2;
      }
    }
  }
  
  /**
   * Returns 0 for a view that is not a GridContainer. If any visible child has a height-dependent
   * constraint, the given height comes back unchanged.
   */
  public final int measureHeight(View paramView, int paramInt)
  {
    int n = 0;
    if (paramView instanceof GridContainer)
    {
      GridContainer localGridContainer = (GridContainer)paramView;
      int m = localGridContainer.getChildCount();
      for (int i = 0; i < m; i++)
      {
        View localView = localGridContainer.getChildAt(i);
        if (localView.getVisibility() != 8)
        {
          long l = resolveUnit(localGridContainer, localView);
          AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)localView.getLayoutParams();
          if (dependsOnHeight(localConstraintParams, l)) {
            return paramInt;
          }
        }
      }
      ArrayList<Row> localArrayList = splitRows(localGridContainer);
      LayoutStrategy localLayoutStrategy = new MarginAnchorLayout();
      int j = 0;
      int i5 = localArrayList.size();
      for (int k = 0; k < i5; k++)
      {
        Row localRow = localArrayList.get(k);
        Iterator<View> localIterator = localRow.views.iterator();
        while (localIterator.hasNext())
        {
          View localView = localIterator.next();
          AddableContainer.ConstraintParams localConstraintParams = (AddableContainer.ConstraintParams)localView.getLayoutParams();
          // Children are measured here but not positioned. The result is the sum of each row's
          // tallest child: row maxima of 30 and 70 give 100.
          localConstraintParams.bounds = new AddableContainer.Bounds();
          localLayoutStrategy.measureView(localGridContainer, localView, localConstraintParams, resolveUnit(localGridContainer, localView));
          int i6 = localConstraintParams.bounds.height;
          if (localRow.height < i6) {
            localRow.height = i6;
          }
        }
        j += localRow.height;
      }
      n = j;
    }
    return n;
  }
  
  public final ArrayList<Row> splitRows(GridContainer paramGridContainer)
  {
    // The orientation is read on every call, so after a rotation the next split uses the other
    // span and offset fields.
    orientation = KonyMain.getAppContext().getResources().getConfiguration().orientation;
    ArrayList<Row> localArrayList = new ArrayList<>();
    int j = 0;
    int m = paramGridContainer.getChildCount();
    Row localRow = new Row();
    for (int i = 0; i < m; i++)
    {
      View localView = paramGridContainer.getChildAt(i);
      // 8 is View.GONE, so gone children take no columns and join no row.
      if (paramGridContainer.getChildAt(i).getVisibility() != 8)
      {
        int i2 = getSpan(localView);
        int k = getOffset(localView);
        // a row holds at most 12 columns; an overflowing child starts the next row
        if (j + i2 + k > 12)
        {
          // A child that does not fit even into an empty row is placed there anyway, so a span
          // over 12 gets its own row.
          if (j == 0)
          {
            applyOffset(localView, k);
            localRow.addView(localView);
          }
          else
          {
            // Otherwise the row is closed and the index steps back so the same child is tried
            // again on a new row: spans 6, 4 and 4 give rows [6, 4] and [4].
            i--;
          }
          j = 0;
          localArrayList.add(localRow);
          localRow = new Row();
        }
        else
        {
          applyOffset(localView, k);
          localRow.addView(localView);
          j += i2 + k;
        }
      }
    }
    // The last row is always added, so no visible children yield one empty row, and an oversized
    // last child is followed by an empty row.
    localArrayList.add(localRow);
    return localArrayList;
  }
  
  public final class Row
  {
    ArrayList<View> views;
    public int height;
    private ColumnLayout owner;
    
    public Row()
    {
      owner = ColumnLayout.this;
      views = new ArrayList<>();
      height = 0;
    }
    
    public final void addView(View paramView)
    {
      views.add(paramView);
    }
  }
}
