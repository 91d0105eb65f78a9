package app.automation;

final class ImmediateIndexUpdate
        implements Runnable
{
    private com.solvavo.api.ui.ag scrollView;
    private int position;
    private Cleanable container;
    
    ImmediateIndexUpdate(final Cleanable container, final com.solvavo.api.ui.ag scrollView, final int position) {
        this.container = container;
        this.scrollView = scrollView;
        this.position = position;
    }
    
    @Override
    public final void run() {
        // Unlike the delayed variant, this runs even when the scroll view is null and passes it
        // through unchanged.
        this.container.invalidate();
        Cleanable.applyImmediateIndex(this.container, this.scrollView, this.position);
    }
}
