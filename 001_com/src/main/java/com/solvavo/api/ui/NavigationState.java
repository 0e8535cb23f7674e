package com.solvavo.api.ui;

/** The browser views' navigation state, as they report it to their widget, and the keys of its settings table. */
public final class NavigationState {

	public static final String CAN_GO_BACK = "canGoBackward";
	public static final String CAN_GO_FORWARD = "canGoForward";
	public static final String enableJavaScriptKey = "enableJavaScript";
	public static final String userAgentKey = "userAgent";

	private NavigationState() {
	}

	/** Gets the result of a script that a browser view evaluated, through its JS interface (also called JsBridge). */
	public interface JsCallback {
		void onResult(String result);
	}
}
