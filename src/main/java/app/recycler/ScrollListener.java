package app.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Turns scroll callbacks into first-visible-position updates on the host.
 */
final class ScrollListener extends RecyclerView.OnScrollListener {
   private SegmentCollectionView recyclerView;

   ScrollListener(SegmentCollectionView recyclerView) {
      this.recyclerView = recyclerView;
   }

   @Override
   public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
      // The host must use a LinearLayoutManager. With an itemOffset of 1, first visible position 3
      // is reported as 2.
      super.onScrolled(recyclerView, deltaX, deltaY);
      // Report the first visible item relative to the host's position offset
      this.recyclerView.updateHeader(((LinearLayoutManager)this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - this.recyclerView.itemOffset);
   }
}
