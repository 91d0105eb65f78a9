/*
 * Delayed last step of a scroll update: it reports scroll positions again, unregisters the owner's
 * global layout listener if the observer is alive, and clears the pending flag.
 */
package app.layout;

final class ScrollEndTask implements Runnable {

    private GlobalLayoutListener listener;

    ScrollEndTask(GlobalLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.owner.scrollUpdater.onScroll();
        if(listener.owner.rootView != null && listener.owner.rootView.getViewTreeObserver().isAlive()) {
            listener.owner.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener.owner.globalLayoutListener);
        }
        listener.owner.scrollPending = false;
    }
    
}
