package com.solvavo.apm;

import java.io.Serializable;

/** What the crash reporter saves of a crash, in the app's file "crashreport", for the next start to send. */
public class CrashReport implements Serializable {

	private static final long serialVersionUID = 1L;

	public String exceptionClass;
	public String exceptionMessage;
	public String stackTrace;
	public String sessionId;
	public String details;
	public String formId;
	public String networkType;
	public Double usedMemory;
	public Double batteryLevel;
	public double totalStorage;
	public double availableStorage;
	public double cpuUsage;
}
