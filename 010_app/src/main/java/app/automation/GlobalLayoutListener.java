/*
 * Reacts to global layout passes while the container's scroll policy is enabled. It relayouts the
 * policy and schedules tasks that end the keyboardVisible state.
 */
package app.automation;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final Cleanable container;
    
    GlobalLayoutListener(final Cleanable container) {
        this.container = container;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.container.policyEnabled && this.container.scrollPolicy != null) {
        	if(this.container.scrollContainer == null) {
                //if scrollContainer is null then remove this global layout listener, and return
        		if(this.container.contentRoot != null && this.container.contentRoot.getViewTreeObserver().isAlive()) {
                    this.container.contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this.container.globalLayoutListener);
                }
        		return;            		
            }
            this.container.scrollPolicy.relayout();
            this.container.insetTop = Cleanable.measureScrollOffset(this.container);
            // A non-positive inset also schedules a settle task that resets insetTop to 0.
            if(this.container.insetTop <= 0) {
                this.container.scrollContainer.postDelayed((Runnable)new ScrollSettleTask(this), 100L);
            }
            // Both tasks run 100 ms later on the scroll container; the remove task unregisters
            // this listener.
            this.container.scrollContainer.postDelayed((Runnable)new ScrollRemoveListenerTask(this), 100L);
        }
    }
}
