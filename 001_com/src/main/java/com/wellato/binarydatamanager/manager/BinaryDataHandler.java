/*
 * Callbacks through which the binary operations report their outcome: each gives a success flag,
 * the result when there is one (a blob id, a file path or a map), and an error map.
 */
package com.wellato.binarydatamanager.manager;

import java.util.HashMap;

/**
 * The results of the BinaryDataManager's operations; on failure the error map holds errorCode and errorMessage.
 */
public interface BinaryDataHandler {

	void onCreateTask(String blobId, boolean success, HashMap<String, Object> error);

	void onFilePathReceived(boolean success, String filePath, HashMap<String, Object> error);

	void onBinaryDeleteComplete(boolean success, HashMap<String, Object> result, HashMap<String, Object> error);

	/**
	 * A pause is the only download callback that hands back an output map as well as the error
	 * map.
	 */
	void onDownloadPaused(String blobId, boolean success, HashMap<String, Object> output, HashMap<String, Object> error);

	void onDownloadCancelled(String blobId, boolean success, HashMap<String, Object> error);

	void onDownloadComplete(String blobId, boolean success, String filePath, HashMap<String, Object> error);
}
