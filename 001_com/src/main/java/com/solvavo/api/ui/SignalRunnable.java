/*
 * Wraps a Runnable so other threads can block until it has run. run calls the delegate and then,
 * by default, signalDone, which sets the finished flag under this object's monitor and wakes every
 * thread waiting in await.
 */
package com.solvavo.api.ui;

public final class SignalRunnable implements Runnable {
	private final Runnable	delegate;
	private boolean			finished;
	private boolean notifyOnRun = true; 

	public SignalRunnable(Runnable runnable) {
		this.delegate = runnable;
	
	}
	
	/**
	 * With notifyOnRun false, run leaves finished unset, so something must call signalDone or
	 * await keeps blocking.
	 */
	public SignalRunnable(Runnable runnable, boolean notifyOnRun) {
		this.delegate = runnable;
		this.notifyOnRun = notifyOnRun;	
	}

	public final void run() {
		delegate.run();
		if (notifyOnRun) {
			signalDone();
		}
	}

	public final void await() {
		synchronized (this) {
			while (!finished) {
				try {
					wait();
				} catch (InterruptedException e) {
					// i think this can be safely ignored
				}
			}
		}
	}

	public final void awaitWithTimeout(int timeout) {
		synchronized (this) {
			while (!finished) {
				try {
					// Waiting for 3.5 Seconds
					wait(3500);
					finished = true;
				} catch (InterruptedException e) {
					// i think this can be safely ignored
				}
			}
		}
	}

	public final void signalDone() {
		synchronized (this) {
			finished = true;
			notifyAll();
		}
	}
}
