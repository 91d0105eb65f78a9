/*
 * Wraps a HostCallback so that running it calls handleOwnerCall on that callback's host.
 */
package com.solvavo.api.ui;

final class DeferredUpdateRunnable implements Runnable {

    private HostCallback owner;

    DeferredUpdateRunnable(HostCallback delegate){
        super();
        owner = delegate;
    }

    @Override
    public final void run() {
        // The host field is read when run executes, not when this object is built.
        owner.host.handleOwnerCall();
    }
}
