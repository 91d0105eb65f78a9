/*
 * Turns RecyclerView scroll callbacks into named events on the host's eventCallback, sharing the
 * host's tracking and scrolling flags as state. The first nonzero movement while tracking, and not
 * yet scrolling, ends tracking and sends SCROLL_STARTED. Each nonzero movement then marks
 * scrolling and sends SCROLLING, and going idle clears scrolling and sends SCROLL_ENDED.
 */
package app.automation;

import android.support.v7.widget.RecyclerView;

final class ScrollDispatchListener extends RecyclerView.OnScrollListener {
   private GridHost recyclerView;

   ScrollDispatchListener(GridHost recyclerView) {
      this.recyclerView = recyclerView;
   }

   @Override
   public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      if (this.recyclerView.eventCallback != null) {
         switch(newState) {
         // State 0 is RecyclerView's idle state; SCROLL_ENDED is sent only if some movement was
         // seen since the last end.
         case 0:
            if (this.recyclerView.scrolling) {
               this.recyclerView.scrolling = false;
               this.recyclerView.eventCallback.onEvent(EventNames.SCROLL_ENDED);
            }
         default:
         }
      }
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
      super.onScrolled(recyclerView, deltaX, deltaY);
      if (this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
         GridLayoutManager layoutManager = (GridLayoutManager)this.recyclerView.getLayoutManager();
         // With a GridLayoutManager of orientation 1, only deltaX counts, so a purely vertical
         // delta such as (0, 12) sends nothing; other orientations use deltaY alone.
         if (layoutManager.getOrientation() == 1) {
            if (deltaX != 0 && this.recyclerView.tracking && !this.recyclerView.scrolling) {
               this.recyclerView.stopTracking(false);
               this.recyclerView.eventCallback.onEvent(EventNames.SCROLL_STARTED);
            }

            if (deltaX != 0) {
               this.recyclerView.scrolling = true;
               this.recyclerView.eventCallback.onEvent(EventNames.SCROLLING);
            }
            return;
         }

         if (deltaY != 0 && this.recyclerView.tracking && !this.recyclerView.scrolling) {
            this.recyclerView.stopTracking(false);
            this.recyclerView.eventCallback.onEvent(EventNames.SCROLL_STARTED);
         }

         if (deltaY != 0) {
            this.recyclerView.scrolling = true;
            this.recyclerView.eventCallback.onEvent(EventNames.SCROLLING);
         }
      } else {
         // Any other layout manager reacts to movement on either axis.
         if ((deltaY != 0 || deltaX != 0) && this.recyclerView.tracking && !this.recyclerView.scrolling) {
            this.recyclerView.stopTracking(false);
            this.recyclerView.eventCallback.onEvent(EventNames.SCROLL_STARTED);
         }

         if (deltaY != 0 || deltaX != 0) {
            this.recyclerView.scrolling = true;
            this.recyclerView.eventCallback.onEvent(EventNames.SCROLLING);
         }
      }

   }
}
