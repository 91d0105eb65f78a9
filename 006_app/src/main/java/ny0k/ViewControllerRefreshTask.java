package ny0k;

/**
 * Refreshes the controller's view when run, typically posted to run later.
 */
final class ViewControllerRefreshTask implements Runnable {

    private ViewController vc;
    
    ViewControllerRefreshTask(final ViewController vc) {
        this.vc = vc;
    }
    
    public final void run() {
        // Nothing to refresh while the controller has no view
        if (vc.rootView == null) {
            return;
        }
        vc.refreshView();
    }
}
