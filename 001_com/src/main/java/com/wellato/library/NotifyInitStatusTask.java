/*
 * Stores how library initialisation ended on KonyLibrary, then calls onLibraryInitFailed or
 * onLibraryInitSuccess on the host's listener.
 */
package com.wellato.library;

import com.solvavo.android.ScrollContainer;

/** Records how the library's initialisation ended and tells the host's listener. */
final class NotifyInitStatusTask implements Runnable {
	private final int status;
	private final Throwable exception;

	NotifyInitStatusTask(int status, Throwable exception) {
		this.status = status;
		this.exception = exception;
	}

	@Override
	public void run() {
		// These are stored before the listener check, so they are kept even with no listener; any
		// status other than INIT_FAILED counts as success.
		KonyLibrary.initStatus = status;
		KonyLibrary.lastException = exception;
		if (KonyLibrary.initListener == null) {
			return;
		}
		if (status == ScrollContainer.INIT_FAILED) {
			KonyLibrary.initListener.onLibraryInitFailed(KonyLibrary.libraryId, exception);
		} else {
			KonyLibrary.initListener.onLibraryInitSuccess(KonyLibrary.libraryId);
		}
	}
}
