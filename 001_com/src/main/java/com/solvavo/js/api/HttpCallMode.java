package com.solvavo.js.api;

/** How the JS APIs make their HTTP calls. */
public final class HttpCallMode {

	/** True: through the shared HttpRequestManager; false (the default): each on a thread of its own. */
	public static boolean useHttpRequestManager;

	/**
	 * Not instantiated; the only state is the static flag.
	 */
	private HttpCallMode() {
	}
}
