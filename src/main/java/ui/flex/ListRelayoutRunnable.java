/*
 * Runnable that asks the given SegmentList for a new layout pass when run.
 */
package ui.flex;

final class ListRelayoutRunnable implements Runnable {

    private SegmentList list;

    ListRelayoutRunnable(SegmentList list) {
        this.list = list;
    }

    public final void run() {
        list.requestLayout();
    }
}
