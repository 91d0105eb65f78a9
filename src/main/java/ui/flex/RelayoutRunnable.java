/*
 * Requests a layout of the list whose HeightFitListener posted it, after the new height was
 * written into its params.
 */
package ui.flex;

final class RelayoutRunnable implements Runnable {

    private HeightFitListener heightListener;

    RelayoutRunnable(HeightFitListener heightListener) {
        this.heightListener = heightListener;
    }

    public final void run() {
        heightListener.list.requestLayout();

    }
}
