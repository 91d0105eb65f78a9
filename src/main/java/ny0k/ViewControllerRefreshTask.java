package ny0k;

import app.animation.FlexNativeView;

/**
 * Refreshes the flex view (the controller of its content) when run, typically posted to run later.
 */
final class ViewControllerRefreshTask implements Runnable {

    private FlexNativeView vc;
    
    ViewControllerRefreshTask(final FlexNativeView vc) {
        this.vc = vc;
    }
    
    public final void run() {
        // Nothing to refresh while the view has no target view (its layout caching is off)
        if (vc.targetView == null) {
            return;
        }
        vc.refresh();
    }
}
