/*
 * Runnable that requests a new layout of the host view when it runs.
 */
package app.automation;

final class RequestLayoutRunnable implements Runnable {
   private GridHost recyclerView;

   RequestLayoutRunnable(GridHost recyclerView) {
      this.recyclerView = recyclerView;
   }

   public final void run() {
      this.recyclerView.requestLayout();
   }
}
