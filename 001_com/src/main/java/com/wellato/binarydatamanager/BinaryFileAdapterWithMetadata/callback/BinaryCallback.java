package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;

import java.util.Map;

/**
 * Receives the results of the FileStorageManager's operations: Success, Failure and upload Progress.
 */
public interface BinaryCallback {

	void execute(CallbackType callbackType, Map<String, Object> result);
}
