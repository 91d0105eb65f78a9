/*
 * Wraps a layout request on a segment collection view as a Runnable, so it can be run later rather
 * than at once.
 */
package app.automation;

/**
 * Calls host.requestLayout() when run and keeps host referenced until then.
 */
final class RequestLayoutTask implements Runnable {
    private app.recycler.SegmentCollectionView host;

    RequestLayoutTask(app.recycler.SegmentCollectionView host) {
        super();
        this.host = host;
    }

    @Override
    public final void run() {
        // host is not checked, so a null host given to the constructor fails only here, when the
        // task runs.
        host.requestLayout();
    }
}
