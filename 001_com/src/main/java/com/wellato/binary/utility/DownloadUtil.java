/*
 * Starts, restarts or wakes a single background thread that runs the polling master obtained from
 * PollingUtility, and keeps that thread in a static field shared by all calls. binaryThreadInit
 * registers the four callbacks with RegisteredCallbackUtility before doing the same thread
 * handling as init. restartThread relies on one of these two methods having set pMaster first.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

public class DownloadUtil {
	static PollingMaster pMaster;
	private static Thread currentThread;

	/**
	 * This method will allow to initiate the polling master thread.
	 */
	public static void binaryThreadInit(Function prepareJobsCallback, Function getJobsCallback, Function successCallback, Function errorCallback) {
		
		RegisteredCallbackUtility.setPrepareJobsCallbackHandler(prepareJobsCallback);
		RegisteredCallbackUtility.setGetJobsCallBackHandler(getJobsCallback);
		RegisteredCallbackUtility.setUniversalSucessCallbackHandler(successCallback);
		RegisteredCallbackUtility.setUniversalErrorCallbackHandler(errorCallback);
		
		pMaster = PollingUtility.getInstance().getPollingMaster();
		// With no thread yet, one is created and started. A finished thread is replaced, since a
		// Java Thread cannot be started twice. A live thread is only woken through
		// notifyNoJobsObject.
		if (currentThread == null) {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread = new Thread(pMaster);
			currentThread.start();
		}
		else if (currentThread.getState() == Thread.State.TERMINATED) {
			BinaryLogger.logDebug("");
			currentThread = null;
			currentThread = new Thread(pMaster);
			currentThread.start();
		}
		else {
			// notify thread if thread is in sleep/wait state
			BinaryLogger.logInfo(
					"[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			PollingUtility.getInstance().notifyNoJobsObject();
		}
	}
	/**
	 * Does the same thread handling as binaryThreadInit but leaves the registered callbacks
	 * unchanged.
	 */
	public static void init(){
		pMaster = PollingUtility.getInstance().getPollingMaster();
		if (currentThread == null) {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread = new Thread(pMaster);
			currentThread.start();
		}
		else if (currentThread.getState() == Thread.State.TERMINATED) {
			currentThread = null;
			currentThread = new Thread(pMaster);
			currentThread.start();
		}
		else {
			// notify thread if thread is in sleep/wait state
			BinaryLogger.logInfo(
					"[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			PollingUtility.getInstance().notifyNoJobsObject();
		}
	}
	
	/**
	 * Starts a new thread whether or not the old one is still running; pMaster is null, so this
	 * throws, until init or binaryThreadInit has run.
	 */
	public static void restartThread() {
		BinaryLogger.logInfo(" thread got terminated and starting the thread again");
		pMaster.resetThreadState();
		currentThread = null;
		currentThread = new Thread(pMaster);
		currentThread.start();
	}
}
