package com.solvavo.apm;

/** Turns crash capture on and off, and carries a crash as the metrics bridge reports it. */
public final class EventRegistry {

	private EventRegistry() {
	}

	/** A crash as reported: -1 marks a number that is absent. */
	public static final class CrashReport {
		public String subEventType;
		public String formId;
		public int errorCode = -1;
		public String errorMessage;
		public int errorLine = -1;
		public String stackTrace;
		public String crashDetails;
		public String sessionId;
		public String networkType;
		public double cpuUtilized = -1;
		public double ramUsed = -1;
		public double diskMemFree = -1;
		public double diskMemTotal = -1;
		public double chargeLevel = -1;

		/** The report of a crash that the crash reporter saved. */
		CrashReport(com.solvavo.apm.CrashReport saved) {
			subEventType = saved.exceptionClass;
			formId = saved.formId;
			errorMessage = saved.exceptionMessage;
			stackTrace = saved.stackTrace;
			crashDetails = saved.details;
			sessionId = saved.sessionId;
			networkType = saved.networkType;
			cpuUtilized = saved.cpuUsage;
			ramUsed = saved.usedMemory != null ? saved.usedMemory : -1;
			diskMemFree = saved.availableStorage;
			diskMemTotal = saved.totalStorage;
			chargeLevel = saved.batteryLevel != null ? saved.batteryLevel : -1;
		}
	}

	public static void register() {
		KonyAPMCrashReporter.register();
	}

	public static void unregister() {
		KonyAPMCrashReporter.unregister();
	}

	public static void setSessionId(String sessionId) {
		KonyAPMCrashReporter.setSessionId(sessionId);
	}
}
