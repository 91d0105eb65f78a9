package com.solvavo.api.ui;

/**
 * A deferred call (OwnerCallRunnable) back into the host that owns it.
 */
final class HostCallback {
    /**
     * The host whose handleOwnerCall the deferred call runs.
     */
    final Host host;

    HostCallback(Host host) {
        this.host = host;
    }

    interface Host {
        void handleOwnerCall();
    }
}
