package com.solvavo.apm;

import app.recycler.AnalyticsTracker;

/** Hands the events that the runtime tracks by itself to the metrics bridge, when the app tracks their type. */
final class BridgeCallback implements AnalyticsTracker.Callback {
	private final MetricsBridge bridge;

	BridgeCallback(MetricsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void onEvent(KonyAPMEvent event) {
		if (bridge.isEventTracked(event.eventType)) {
			bridge.sendAutoEvent(event);
		} else {
			event.recycle();
		}
	}
}
