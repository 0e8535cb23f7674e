package com.solvavo.apm;

/**
 * Receives the APM's notifications by code once initialised. 14: the metrics bridge is up (argument: the bridge); a
 * crash that the crash reporter saved before is then sent as a Crash event, and its file deleted.
 */
final class ApmController {

	static final int BRIDGE_READY = 14;
	private static boolean initialized;

	private ApmController() {
	}

	static void initialize() {
		initialized = true;
	}

	static void dispatch(int code, Object[] args) {
		if (!initialized || code != BRIDGE_READY) {
			return;
		}
		MetricsBridge bridge = (MetricsBridge) args[0];
		CrashReport saved = KonyAPMCrashReporter.loadCrashReport();
		if (saved != null) {
			bridge.sendEventFromScript(bridge.buildCrashReport(new EventRegistry.CrashReport(saved)));
			KonyAPMCrashReporter.deleteCrashReport();
		}
	}
}
