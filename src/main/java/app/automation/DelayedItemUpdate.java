/*
 * Deferred task that invalidates a FlexNativeView and scrolls its scroll view to a given child.
 */
package app.automation;

import app.animation.FlexNativeView;

import android.view.View;

public final class DelayedItemUpdate
        implements Runnable
{
    private android.view.ViewGroup scrollView;
    private View childView;
    private FlexNativeView container;
    
    public DelayedItemUpdate(final FlexNativeView container, final android.view.ViewGroup scrollView, final View childView) {
        this.container = container;
        this.scrollView = scrollView;
        this.childView = childView;
    }
    
    @Override
    public final void run() {
        // A null scroll view makes the run do nothing, skipping even the invalidate.
        if (this.scrollView != null) {
            this.container.invalidate();
            FlexNativeView.runScrollToChild(this.container, this.scrollView, this.childView);
        }
    }
}
