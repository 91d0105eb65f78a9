/*
 * Declares the contract that a RecyclerView layout manager must meet here: scrolling to or by a
 * position range, hooks for item move, add and remove animations, queries for visibility, edges
 * and readiness, and listener wiring. Its only concrete behaviour is recording that a layout pass
 * has finished.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseLayoutManager extends RecyclerView.LayoutManager {
   public boolean scrollPending;
   boolean layoutCompleted = false;

   abstract void scrollToRange(int start, int end);

   abstract void resetAnchor();

   abstract void recycleViews();

   abstract void setAdapterHelper(SelectionListener listener);

   abstract void animateMove(long from, long to);

   abstract int getFirstVisiblePosition();

   abstract int getLastVisiblePosition();

   abstract int getSpanCount();

   abstract boolean isFirstItemVisible();

   abstract boolean isLastItemVisible();

   abstract void animateAdd(long from, long to);

   abstract void animateRemove(long from, long to);

   abstract void setItemChangeListener(ScrollListener listener);

   abstract void removeChildView(View child);

   @Override
   public void onLayoutCompleted(RecyclerView.State state) {
      // The flag is set before delegating, so it stays true once any layout pass completes;
      // nothing here resets it.
      this.layoutCompleted = true;
      super.onLayoutCompleted(state);
   }

   abstract boolean isAtStart();

   abstract boolean isAtEnd();

   abstract boolean isEmptyLayout();

   abstract boolean isReady();

   abstract void scrollByRange(int start, int end);
}
