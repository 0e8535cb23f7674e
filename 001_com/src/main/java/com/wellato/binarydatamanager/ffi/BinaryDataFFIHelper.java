/*
 * Turns upload events and download-input checks into the shape the script-side callbacks expect.
 * Each execute...Callback method packs its arguments into a Hashtable, wraps it as the single
 * element of an Object array and hands it to the Function. When the callback is null or throws,
 * the method logs instead of throwing. The error callback reuses getErrorContextFromException to
 * flatten a BinaryDataException into string entries, and validateInputsForFileDownload rejects a
 * download request before any task exists.
 */
package com.wellato.binarydatamanager.ffi;

import android.util.Log;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

class BinaryDataFFIHelper {

	/**
	 * Flattens the exception into string values keyed errorCode, errorMessage (taken from
	 * getDomain), cause and innerError0 upward; for example, an exception with two inner
	 * exceptions yields innerError0 and innerError1 in list order.
	 */
	public static Hashtable<String, Object> getErrorContextFromException(BinaryDataException binaryDataException) {

		Hashtable<String,Object> errorContext = new Hashtable<String,Object>();

		errorContext.put("errorCode", String.valueOf(binaryDataException.getErrorCode()));

		// Hashtable rejects null values, so each optional field is added only when present.
		if (binaryDataException.getDomain() != null) {
			errorContext.put("errorMessage", binaryDataException.getDomain());
		}

		if (binaryDataException.getCause() != null) {
			errorContext.put("cause", binaryDataException.getCause().toString());
		}

		if (binaryDataException.getInnerExceptions().size() > 0) {
			int size = binaryDataException.getInnerExceptions().size();
			for (int i=0;i<size;i++) {
				errorContext.put("innerError"+i, binaryDataException.getInnerExceptions().get(i).toString());
			}
		}
		return errorContext;
	}

	/**
	 * Delivers the upload-started event as a map with SessionID and Context; a null callback only
	 * logs a warning.
	 */
	public static void executeFileUploadStartedCallback(Function konyCallback, String sessionID, HashMap<String, Object> context) {

		if (konyCallback != null) {
			Hashtable<String,Object> result = new Hashtable<String,Object>();
			BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadStartedCallback] Started upload for session ID :  " + sessionID);
			result.put("SessionID", sessionID);
			result.put("Context", context);
			Object[] param = new Object[1];
			param[0] = result;

			// Exceptions from the callback are logged and not rethrown, so they never reach the
			// caller of this method.
			try {
				konyCallback.execute(param);
			} catch (Exception exception) {
				BinaryLogger.logError("[BinaryFFI - onFileUploadStartedCallback] Error in invoking callback " + Log.getStackTraceString(exception));
			}
		} else {
			BinaryLogger.logWarning("[BinaryFFI - onFileUploadStartedCallback] Callback not defined !");
		}
	}


	/**
	 * Same payload shape as the started event, plus the ChunkID of the finished chunk.
	 */
	public static void executeFileUploadChunkCompletedCallback(Function konyCallback, String sessionID, String chunkId, HashMap<String, Object> context) {

		if (konyCallback != null) {
			Hashtable<String,Object> result = new Hashtable<String,Object>();
			BinaryLogger.logDebug("[BinaryDataFFI - onFileChunkUploadCompletedCallback] Completed chunk upload for session ID :  " + sessionID);
			result.put("SessionID", sessionID);
			result.put("ChunkID", chunkId);
			result.put("Context", context);
			Object[] param = new Object[1];
			param[0] = result;

			try {
				konyCallback.execute(param);
			} catch (Exception exception) {
				BinaryLogger.logError("[BinaryFFI - onFileChunkUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(exception));
			}
		} else {
			BinaryLogger.logWarning("[BinaryFFI - onFileChunkUploadCompletedCallback] Callback not defined !");
		}
	}


	/**
	 * Same payload shape as the started event, plus the FileDetails string.
	 */
	public static void executeFileUploadCompletedCallback(Function konyCallback, String sessionID, String fileDetails, HashMap<String, Object> context) {

		if (konyCallback != null) {
			Hashtable<String,Object> result = new Hashtable<String,Object>();
			BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadCompletedCallback] Completed file upload for session ID :  " + sessionID);
			result.put("SessionID", sessionID);
			result.put("FileDetails", fileDetails);
			result.put("Context", context);
			Object[] param = new Object[1];
			param[0] = result;

			try {
				konyCallback.execute(param);
			} catch (Exception exception) {
				BinaryLogger.logError("[BinaryFFI - onFileUploadCompletedCallback] Error in invoking callback " + Log.getStackTraceString(exception));
			}
		} else {
			BinaryLogger.logWarning("[BinaryFFI - onFileUploadCompletedCallback] Callback not defined !");
		}
	}

	/**
	 * Builds the failure payload: Error holds the flattened exception when one is given, and
	 * details holds the response body text whenever a response is given.
	 */
	public static void executeFileUploadErrorCallback(Function konyCallback,
													  String sessionID,
													  BinaryDataException error,
													  KNYHttpResponse knyHttpResponse,
													  HashMap<String, Object> context) {

		if (konyCallback != null) {
			Hashtable<String,Object> result = new Hashtable<String,Object>();
			BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadFailureCallback] ERROR in upload for session ID :  " + sessionID);
			result.put("SessionID", sessionID);
			result.put("Context", context);

			if (error != null) {
				result.put("Error", BinaryDataFFIHelper.getErrorContextFromException(error));
			}

			// The body is decoded with the platform default charset; a null or empty body leaves
			// details as an empty string, so a non-null response always yields a details key.
			String message = "";
			if (knyHttpResponse != null && knyHttpResponse.getBody() != null && knyHttpResponse.getBody().length > 0) {
				message = new String(knyHttpResponse.getBody());
			}

			if (knyHttpResponse != null) {
				result.put("details", message);
			}

			Object[] param = new Object[1];
			param[0] = result;

			try {
				konyCallback.execute(param);
			} catch (Exception exception) {
				BinaryLogger.logError("[BinaryFFI - onFileUploadFailureCallback] Error in invoking callback " + Log.getStackTraceString(exception));
			}
		} else {
			BinaryLogger.logWarning("[BinaryFFI - onFileUploadFailureCallback] Callback not defined !");
		}
	}


	/**
	 * Requires only the callback for the chosen mode: streaming needs the chunk callback (error
	 * 9501), non-streaming needs the file-completed callback (error 9502), and the other one may
	 * be null.
	 */
	public static void validateInputsForFileDownload(Hashtable<String, Object> metaData,
													 boolean streaming,
													 Function onChunkDownloadCompletedCallback,
													 Function onFileDownloadCompletedCallback)
	throws BinaryDataException {

		if (streaming) {
			if (onChunkDownloadCompletedCallback == null) {
				throw new BinaryDataException(9501,
						"onChunkDownloadCompletedCallback is null or undefined",
                        new NullPointerException("onChunkDownloadCompletedCallback"), null);
			}

		}

		else if (onFileDownloadCompletedCallback == null) {
			throw new BinaryDataException(9502,
					"onFileDownloadCompletedCallback is null or undefined",
                    new NullPointerException("onFileDownloadCompletedCallback"), null);
		}
	}
}
