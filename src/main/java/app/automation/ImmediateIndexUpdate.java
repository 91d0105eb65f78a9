/*
 * Task that invalidates a FlexNativeView and scrolls its scroll view to the edge given by
 * position.
 */
package app.automation;

import app.animation.FlexNativeView;

public final class ImmediateIndexUpdate
        implements Runnable
{
    private android.view.ViewGroup scrollView;
    private int position;
    private FlexNativeView container;
    
    public ImmediateIndexUpdate(final FlexNativeView container, final android.view.ViewGroup scrollView, final int position) {
        this.container = container;
        this.scrollView = scrollView;
        this.position = position;
    }
    
    @Override
    public final void run() {
        // Runs unconditionally, invalidating the container before the scroll.
        this.container.invalidate();
        FlexNativeView.runScrollToEdge(this.container, this.scrollView, this.position);
    }
}
