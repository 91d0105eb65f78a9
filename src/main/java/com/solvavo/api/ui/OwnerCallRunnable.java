package com.solvavo.api.ui;

/**
 * Runnable that defers a host callback, usable with a UI-thread post.
 */
final class OwnerCallRunnable implements Runnable {
	private HostCallback owner;
	/**
	 * owner must be non-null; run() dereferences it without checking.
	 */
	OwnerCallRunnable(HostCallback owner) {
		this.owner = owner;
	}
    @Override
	public final void run() {
        // Forwards to the host that owns the callback.
        this.owner.host.handleOwnerCall();
    }
}
