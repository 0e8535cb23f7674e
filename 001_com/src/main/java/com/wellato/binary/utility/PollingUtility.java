package com.wellato.binary.utility;

/** Holds the polling master and the object on which it waits while there are no jobs. */
class PollingUtility {

	private static final PollingUtility INSTANCE = new PollingUtility();
	private static final long POLL_INTERVAL_MILLISECONDS = 30000;

	private final PollingMaster pollingMaster = new PollingMaster();
	private final Object noJobsObject = new Object();
	private boolean jobsNotified;

	static PollingUtility getInstance() {
		return INSTANCE;
	}

	PollingMaster getPollingMaster() {
		return pollingMaster;
	}

	/** Waits until jobs are announced, or for the next poll. */
	void waitForJobs() throws InterruptedException {
		synchronized (noJobsObject) {
			if (!jobsNotified) {
				noJobsObject.wait(POLL_INTERVAL_MILLISECONDS);
			}
			jobsNotified = false;
		}
	}

	void notifyNoJobsObject() {
		synchronized (noJobsObject) {
			jobsNotified = true;
			noJobsObject.notifyAll();
		}
	}
}
