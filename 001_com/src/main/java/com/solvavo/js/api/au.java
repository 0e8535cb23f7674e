package com.solvavo.js.api;

/** How the JS APIs make their HTTP calls. */
public final class au {

	/** True: through the shared HttpRequestManager; false (the default): each on a thread of its own. */
	public static boolean aJh;

	private au() {
	}
}
