package com.solvavo.api.ui;

/**
 * Wraps a task that is handed to another thread (usually the main thread) so the caller can wait
 * until it has run.
 */
public final class BlockingRunnable implements Runnable {
	private final Runnable task;
	private boolean done;

	public BlockingRunnable(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} finally {
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

	/** Blocks until run() has finished (at once if it already has). An interrupt ends the wait early. */
	public synchronized void waitUntilDone() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller; the task may not have run yet.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
