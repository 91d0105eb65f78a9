/*
 * Pre-draw hook that forwards the first pre-draw of the host's view tree to onInitialPreDraw.
 */
package app.automation;

import android.view.ViewTreeObserver;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   private GridHost recyclerView;

   PreDrawListener(GridHost recyclerView) {
      this.recyclerView = recyclerView;
   }

   public final boolean onPreDraw() {
      this.recyclerView.onInitialPreDraw();
      // Runs once, then unregisters itself
      ViewTreeObserver viewTreeObserver = this.recyclerView.getViewTreeObserver();
      viewTreeObserver.removeOnPreDrawListener(this);
      // Returning true lets the frame being prepared draw as normal.
      return true;
   }
}
