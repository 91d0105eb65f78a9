/*
 * Reacts to global layout passes for a KonyEventTypes instance by asking its controller to refresh
 * the layout. It then removes itself from the observed view's tree observer inside a refresh
 * posted 100 ms later. Nothing runs unless the owner is active and has a controller.
 */
package automation;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final KonyEventTypes outer;

  GlobalLayoutListener(final KonyEventTypes outer) {
    super();
    this.outer = outer;
  }

  public final void onGlobalLayout() {
    if (!outer.active) return;
    if (outer.controller == null) return;

    if (outer.handler == null) {
      // Removing a listener from an observer that is no longer alive throws IllegalStateException,
      // so liveness is checked first.
      if (outer.observedView != null && outer.observedView.getViewTreeObserver().isAlive()) {
        outer.observedView.getViewTreeObserver().removeOnGlobalLayoutListener(outer.layoutListener);
      }
      return;
    }

    outer.controller.refreshLayout();

    // A non-positive count schedules one more delayed refresh that also resets the count to 0.
    if ((outer.layoutCount = outer.layoutCount()) <= 0) {
      outer.handler.postDelayed(new Runnable() {
        private GlobalLayoutListener owner;

        {
          this.owner = GlobalLayoutListener.this;
        }

        @Override
        public final void run() {
          owner.outer.controller.refreshLayout();
          owner.outer.layoutPending = false;
          owner.outer.layoutCount = 0;
        }
      }, 100L);
    }

    outer.handler.postDelayed(new Runnable() {
      private GlobalLayoutListener owner;

      {
        this.owner = GlobalLayoutListener.this;
      }

      @Override
      public final void run() {
        owner.outer.controller.refreshLayout();
        if (owner.outer.observedView != null && owner.outer.observedView.getViewTreeObserver().isAlive()) {
          owner.outer.observedView.getViewTreeObserver().removeOnGlobalLayoutListener(owner.outer
              .layoutListener);
        }
        owner.outer.layoutPending = false;
      }
    }, 100L);
  }
}
