package com.wellato.library;

import java.util.Hashtable;

/** Hands the library's result to the host's result listener. */
final class SendResultTask implements Runnable {
	private final Hashtable<String, Object> result;

	SendResultTask(Hashtable<String, Object> result) {
		this.result = result;
	}

	@Override
	public void run() {
		KonyLibrary.resultListener.onLibraryResult(KonyLibrary.libraryId, result);
	}
}
