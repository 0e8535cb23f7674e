package app.recycler;

import java.util.ArrayDeque;

/** Keeps released objects for reuse, so that tasks posted often are not allocated each time. */
public final class ObjectPool {

	private static final int MAX_SIZE = 16;
	private final ArrayDeque<Poolable> free = new ArrayDeque<>();

	/** A task that goes back to its pool after it has run. */
	public abstract static class Poolable implements Runnable {
		/** Drops what the task held before it goes back to the pool. */
		public abstract void reset();
	}

	/** A released object, or null when the pool is empty. */
	public synchronized Poolable acquire() {
		return free.poll();
	}

	public synchronized void release(Poolable poolable) {
		poolable.reset();
		if (free.size() < MAX_SIZE) {
			free.push(poolable);
		}
	}
}
