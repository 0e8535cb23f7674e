package com.wellato.binarydatamanager.uploadHandlers;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * The second step of an online upload: reads the upload template that the server answered, then sends the bytes
 * to the back end that it names.
 */
public abstract class AbstractBackendUploadHandlerTask extends Task {

	public AbstractBackendUploadHandlerTask(String taskName) {
		super(taskName);
	}

	public abstract void parseTemplate(String redirectionTemplate, HashMap<String, Object> responseParams) throws BinaryDataException;

	public abstract void uploadToBackend(String fileName, byte[] fileContentAsBytes) throws BinaryDataException;
}
