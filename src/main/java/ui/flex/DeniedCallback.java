/*
 * Runnable that, when run, reports status 50001 to its callback; PermissionHelper treats 50001 as
 * denied.
 */
package ui.flex;

final class DeniedCallback implements Runnable {
    private PermissionCallback callback;

    DeniedCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        callback.onResult(50001);
    }
}
