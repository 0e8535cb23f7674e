package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;

/**
 * The events of an online upload, by session id; the context is the caller's upload configuration.
 */
public interface IBinaryUploadCallbacks {

	void onBytesUploadStarted(String sessionId, HashMap<String, Object> context);

	void onBytesUploadCompleted(String sessionId, String responseBody, HashMap<String, Object> context);

	void onUploadFailure(String sessionId, BinaryDataException exception, KNYHttpResponse response, HashMap<String, Object> context);
}
