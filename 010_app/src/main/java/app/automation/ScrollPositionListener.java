package app.automation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Turns scroll callbacks into first-visible-position updates on the host.
 */
final class ScrollPositionListener extends RecyclerView.OnScrollListener {
   private GridHost recyclerView;

   ScrollPositionListener(GridHost recyclerView) {
      this.recyclerView = recyclerView;
   }

   @Override
   public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
      super.onScrolled(recyclerView, deltaX, deltaY);
      // Report the first visible item relative to the host's position offset
      this.recyclerView.updateFirstVisiblePosition(((LinearLayoutManager)this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - this.recyclerView.positionOffset);
   }
}
