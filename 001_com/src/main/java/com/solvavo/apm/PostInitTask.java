/*
 * Runnable that, when run, hands its stored MetricsBridge to ApmController.dispatch under code 14.
 */
package com.solvavo.apm;

final class PostInitTask implements Runnable {
	private MetricsBridge bridge;

	PostInitTask(MetricsBridge b) {
		this.bridge = b;
	}

	@Override
	public final void run() {
		// The bridge is passed as the only element of the argument array.
		ApmController.dispatch(14,
				new Object[] { this.bridge });
	}
}
