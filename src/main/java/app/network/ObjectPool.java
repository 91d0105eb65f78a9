package app.network;

import java.util.ArrayDeque;

/**
 * A small pool of reusable tasks, so that frequent UI updates do not allocate one object each.
 */
public final class ObjectPool {
	private static final int MAX_POOLED = 16;
	private final ArrayDeque<Poolable> free = new ArrayDeque<Poolable>();

	/** A pooled instance, or null when the pool is empty (the caller then makes a new one). */
	public synchronized Poolable acquire() {
		return free.poll();
	}

	/** Clears the instance and keeps it for reuse; beyond the pool's size it is left to the collector. */
	public void release(Poolable item) {
		item.reset();
		synchronized (this) {
			if (free.size() < MAX_POOLED && !free.contains(item)) {
				free.push(item);
			}
		}
	}

	/** A task that can be pooled: reset() drops every reference it holds. */
	public abstract static class Poolable implements Runnable {
		public abstract void reset();
	}
}
