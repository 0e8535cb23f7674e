/*
 * Static holders for the four callbacks PollingMaster calls; each setter only replaces one
 * reference, and PollingMaster skips any that is still null.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

/** The JS callbacks of the polling master, as registered by DownloadUtil.binaryThreadInit. */
class RegisteredCallbackUtility {

	static Function prepareJobsCallback;
	static Function getJobsCallback;
	static Function successCallback;
	/**
	 * Also called with a null job and the exception's message when the polling loop stops on an
	 * error.
	 */
	static Function errorCallback;

	static void setPrepareJobsCallbackHandler(Function callback) {
		prepareJobsCallback = callback;
	}

	static void setGetJobsCallBackHandler(Function callback) {
		getJobsCallback = callback;
	}

	static void setUniversalSucessCallbackHandler(Function callback) {
		successCallback = callback;
	}

	static void setUniversalErrorCallbackHandler(Function callback) {
		errorCallback = callback;
	}
}
