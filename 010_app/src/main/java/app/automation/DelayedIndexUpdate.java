package app.automation;

final class DelayedIndexUpdate
        implements Runnable
{
    private com.solvavo.api.ui.ag scrollView;
    private int position;
    private Cleanable container;
    
    DelayedIndexUpdate(final Cleanable container, final com.solvavo.api.ui.ag scrollView, final int position) {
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
            Cleanable.applyIndexUpdate(this.container, this.scrollView, this.position);
        }
    }
}
