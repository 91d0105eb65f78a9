package ui.flex;

/**
 * Receives one status per request, as 50000, 50001 or 50002 from this package.
 */
public interface PermissionCallback {
    /*
     * Call back to respond to a permissions requests
     *
     */
    void onResult(int result);
}
