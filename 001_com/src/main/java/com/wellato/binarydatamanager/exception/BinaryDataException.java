package com.wellato.binarydatamanager.exception;

import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * An error of a binary operation: its code, its domain (which also serves as the message), the blob or session
 * it concerns, and the errors of the tasks beneath it.
 */
public class BinaryDataException extends BaseException {

	private final String blobId;
	private final List<Throwable> innerExceptions = new ArrayList<>();

	public BinaryDataException(int errorCode, String domain, String blobId) {
		this(errorCode, domain, null, blobId);
	}

	public BinaryDataException(int errorCode, String domain, Throwable cause, String blobId) {
		super(errorCode, domain, domain, cause);
		this.blobId = blobId;
	}

	public String getBlobId() {
		return blobId;
	}

	public List<Throwable> getInnerExceptions() {
		return innerExceptions;
	}

	public void addInnerException(Throwable innerException) {
		innerExceptions.add(innerException);
	}

}
