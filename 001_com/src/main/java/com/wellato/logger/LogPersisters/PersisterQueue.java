package com.wellato.logger.LogPersisters;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

/** The batches waiting for a persister's thread, in order. */
public class PersisterQueue {

	private final LinkedBlockingQueue<Hashtable<Object, Object>> queue = new LinkedBlockingQueue<Hashtable<Object, Object>>();

	public void enqueue(Hashtable<Object, Object> statements) {
		queue.add(statements);
	}

	/** The oldest batch, waiting for one if there is none. */
	public Hashtable<Object, Object> dequeue() throws InterruptedException {
		return queue.take();
	}
}
