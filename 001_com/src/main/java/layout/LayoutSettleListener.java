/*
 * Runs on each global layout pass while the engine is running and has a settle controller. It
 * refreshes the controller and stores the engine's pending layout count in the shared field. It
 * then queues updates delayed by 100 ms that clear the settling flag. Once the pending count
 * reaches zero, it detaches the engine's layout listener.
 */
package layout;

import android.view.ViewTreeObserver;

/*
 * Global layout listener that refreshes the settle controller and detaches itself once layout has settled
 */
final class LayoutSettleListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LayoutEngine engine;
    
    LayoutSettleListener(final LayoutEngine widgetLayoutEngine) {
        engine = widgetLayoutEngine;
    }

    @Override
    public final void onGlobalLayout() {
        if (engine.running && engine.settleController != null) {

            // Without a handler no delayed work can be queued, so the listener detaches at once.
            if (engine.handler == null) {
                if (engine.targetView != null && engine.targetView.getViewTreeObserver().isAlive()) {
                    engine.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(engine.layoutListener);
                }
                return;
            }

            engine.settleController.update();

            engine.pendingCount = engine.getPendingCount();

            // When nothing is pending, this callback also zeroes pendingCount.
            if (engine.pendingCount <= 0) {

                engine.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        engine.settleController.update();
                        engine.settling = false;
                        engine.pendingCount = 0;
                    }
                }, 100L);
            }

            // This second delayed update removes the listener once nothing is pending; while
            // layouts are pending it stays for the next layout pass.
            engine.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    engine.settleController.update();
                    // pendingCount is read when the callback runs, not when it was queued, so a
                    // later pass that raised it keeps the listener attached.
                    if (engine.pendingCount > 0) {
                        return;
                    }
                    // Removing a listener from an observer that is no longer alive throws, hence
                    // the isAlive check.
                    if (engine.targetView != null && engine.targetView.getViewTreeObserver().isAlive()) {
                        engine.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(engine.layoutListener);
                    }
                    engine.settling = false;
                }
            }, 100L);
        }
    }
}
