/*
 * Delayed step for a non-positive offset: it reports scroll positions again, clears the pending
 * flag and resets the stored offset to 0.
 */
package app.layout;

final class ScrollSettleTask implements Runnable {

    private GlobalLayoutListener listener;

    ScrollSettleTask(GlobalLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.owner.scrollUpdater.onScroll();
        listener.owner.scrollPending = false;
        listener.owner.scrollOffset = 0;
    }
}
