package app.automation;

/**
 * Calls host.requestLayout() when run and keeps host referenced until then.
 */
final class RecyclerHost$3 implements Runnable {
    private app.recycler.SegmentCollectionView host;

    RecyclerHost$3(app.recycler.SegmentCollectionView host) {
        super();
        this.host = host;
    }

    @Override
    public final void run() {
        host.requestLayout();
    }
}
