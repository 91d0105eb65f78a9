/*
 * Runnable that, when run, reports status 50000 to its callback; PermissionHelper posts it for
 * permission code -1.
 */
package ui.flex;

final class GrantedCallback implements Runnable {

    private PermissionCallback callback;

    GrantedCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        callback.onResult(50000);
    }
}
