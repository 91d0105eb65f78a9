/*
 * Runs 100 ms after a global layout: relayouts the scroll policy, unregisters the global layout
 * listener if the observer is alive, and clears keyboardVisible.
 */
package app.automation;

final class ScrollRemoveListenerTask
implements Runnable
{
    private GlobalLayoutListener listener;
    
    ScrollRemoveListenerTask(final GlobalLayoutListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        this.listener.container.scrollPolicy.relayout();
        if(this.listener.container.contentRoot != null && this.listener.container.contentRoot.getViewTreeObserver().isAlive()) {
            this.listener.container.contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this.listener.container.globalLayoutListener);
        }
        // Clearing this flag last lets scrollTo check the inset again.
        this.listener.container.keyboardVisible = false;
    }
}
