/*
 * Turns failures and upload progress into BinaryCallback calls, and only logs when no callback is
 * given; failures log at warning level, progress at debug level.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands failures and upload progress to a BinaryCallback. A failure is a context map, or an exception, which is
 * handed on as {"Error": {errorCode, errorMessage[, errorDomain]}}; progress is {"state": OperationState,
 * "progressData": details}.
 */
public class CallbackUtility {

	public static void executeFailureCallback(BinaryCallback callback, Object error, String logMessage) {
		if (callback == null) {
			BinaryLogger.logWarning(logMessage);
			return;
		}
		Map<String, Object> result;
		// A map is handed on as it is, without the Error wrapper.
		if (error instanceof Map) {
			result = (Map<String, Object>) error;
		} else {
			HashMap<String, Object> details = new HashMap<>();
			// Only a BaseException supplies errorCode and errorDomain; any other Throwable gets
			// just errorMessage.
			if (error instanceof BaseException) {
				details.put("errorCode", ((BaseException) error).getErrorCode());
				details.put("errorDomain", String.valueOf(((BaseException) error).getDomain()));
			}
			// Here error must be a non-null Throwable; a null message becomes the text "null".
			details.put("errorMessage", String.valueOf(((Throwable) error).getMessage()));
			result = new HashMap<>();
			result.put(Constants.ERROR, details);
		}
		callback.execute(CallbackType.Failure, result);
	}

	public static void executeProgressCallback(BinaryCallback callback, OperationState state, HashMap<String, Object> progressData) {
		if (callback == null) {
			BinaryLogger.logDebug("Progress callback not defined");
			return;
		}
		HashMap<String, Object> result = new HashMap<>();
		result.put(Constants.STATE, state);
		// Without details the result holds only the state.
		if (progressData != null) {
			result.put(Constants.PROGRESS_DATA, progressData);
		}
		callback.execute(CallbackType.Progress, result);
	}
}
