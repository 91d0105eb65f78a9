/*
 * Disconnects the owner's URL connection, when one is set, and then releases the owner's resources
 * through ValueConverter.
 */
package ui.flex;

final class ConnectionDisconnector implements Runnable {
    private ServiceInvocation owner;

    ConnectionDisconnector(ServiceInvocation owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.urlConnection != null) {
            owner.urlConnection.disconnect();
            ValueConverter.release(owner.resources);
        }
    }
}
