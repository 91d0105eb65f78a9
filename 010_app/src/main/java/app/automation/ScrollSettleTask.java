/*
 * Relayouts the scroll policy and resets keyboardVisible and insetTop to 0, so scrollTo can detect
 * the next inset change.
 */
package app.automation;

final class ScrollSettleTask
implements Runnable
{
    private GlobalLayoutListener listener;
    
    ScrollSettleTask(final GlobalLayoutListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        this.listener.container.scrollPolicy.relayout();
        this.listener.container.keyboardVisible = false;
        this.listener.container.insetTop = 0;
    }
}
