/*
 * Handles a global layout pass for an AddableContainer. It refreshes the container's layout helper
 * at once and again 100 ms later; the later refresh also unregisters this listener and clears
 * pending.
 */
package app.ar;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final AddableContainer container;
  
  GlobalLayoutListener(AddableContainer paramAddableContainer)
  {
    container = paramAddableContainer;
  }
  
  public final void onGlobalLayout()
  {
    if ((!container.active) || (container.layoutHelper == null)) {
      return;
    }
    // With no handler nothing can be scheduled, so the listener only unregisters itself.
    if (container.handler == null)
    {
      if ((container.targetView != null) && (container.targetView.getViewTreeObserver().isAlive())) {
        container.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(container.globalListener);
      }
      return;
    }
    container.layoutHelper.refresh();
    container.retryCount = AddableContainer.access$3400(container);
    // When retryCount is zero or less, an extra delayed refresh also resets retryCount to 0.
    if (container.retryCount <= 0) {
      container.handler.postDelayed(new Runnable()
      {
        @Override
        public final void run()
        {
          container.layoutHelper.refresh();
          container.pending = false;
          container.retryCount = 0;
        }
      }, 100L);
    }
    container.handler.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        container.layoutHelper.refresh();
        if ((container.targetView != null) && (container.targetView.getViewTreeObserver().isAlive())) {
          container.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(container.globalListener);
        }
        container.pending = false;
      }
    }, 100L);
  }
}
