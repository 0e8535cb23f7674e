/*
 * Events of one download keyed by blobId, each also given the caller's context: start, chunk
 * progress, a streamed chunk, completion with the file path, or failure.
 */
package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;

/**
 * The events of a binary download; the context is the caller's download context.
 */
public interface IBinaryDownloadCallbacks {

	void onFileDownloadStarted(String blobId, HashMap<String, Object> context);

	/**
	 * Both counts are ints, so they cover only sizes within the int range.
	 */
	void onChunkDownloadCompleted(String blobId, int bytesDownloaded, int totalBytes, HashMap<String, Object> context);

	void onStreamDownloadCompleted(String blobId, Chunk chunk, HashMap<String, Object> context);

	void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context);

	void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> context);
}
