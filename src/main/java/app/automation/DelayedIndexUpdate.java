/*
 * Captures a container, a scroll view and a position so that running later invalidates the
 * container and applies FlexNativeView.runScrollToIndex with those captured values.
 */
package app.automation;

import app.animation.FlexNativeView;

public final class DelayedIndexUpdate
        implements Runnable
{
    private android.view.ViewGroup scrollView;
    /**
     * Passed unchanged to runScrollToIndex; no range check happens here.
     */
    private int position;
    private FlexNativeView container;
    
    /**
     * Container is dereferenced in run whenever the scroll view is non-null.
     */
    public DelayedIndexUpdate(final FlexNativeView container, final android.view.ViewGroup scrollView, final int position) {
        this.container = container;
        this.scrollView = scrollView;
        this.position = position;
    }
    
    @Override
    public final void run() {
        // Without a scroll view nothing happens. Otherwise a redraw is requested before the
        // position update.
        if (this.scrollView != null) {
            this.container.invalidate();
            FlexNativeView.runScrollToIndex(this.container, this.scrollView, this.position);
        }
    }
}
