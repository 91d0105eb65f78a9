package app.automation;

import android.view.View;

final class DelayedItemUpdate
        implements Runnable
{
    private com.solvavo.api.ui.ag scrollView;
    private View childView;
    private Cleanable container;
    
    DelayedItemUpdate(final Cleanable container, final com.solvavo.api.ui.ag scrollView, final View childView) {
        this.container = container;
        this.scrollView = scrollView;
        this.childView = childView;
    }
    
    @Override
    public final void run() {
        // Without a scroll view nothing happens. Otherwise the container is invalidated before the
        // item update is applied.
        if (this.scrollView != null) {
            this.container.invalidate();
            Cleanable.applyItemUpdate(this.container, this.scrollView, this.childView);
        }
    }
}
