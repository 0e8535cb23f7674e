package com.wellato.library;

import com.solvavo.android.ScrollContainer;

/** Initialises the library on the main thread: records it and its listener, then reports that it is ready. */
final class InitializeTask implements Runnable {
	private final String libraryId;
	private final KonyLibrary.OnLibraryInitializationListener listener;

	InitializeTask(String libraryId, KonyLibrary.OnLibraryInitializationListener listener) {
		this.libraryId = libraryId;
		this.listener = listener;
	}

	@Override
	public void run() {
		KonyLibrary.libraryId = libraryId;
		KonyLibrary.initListener = listener;
		KonyLibrary.lastException = null;
		KonyLibrary.initStatus = ScrollContainer.INIT_IN_PROGRESS;
		KonyLibrary.notifyInitStatus(ScrollContainer.INIT_SUCCESS, null);
	}
}
