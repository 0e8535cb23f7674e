package app.recycler;

import java.util.HashMap;

/** Receives the outcome of a request sent through {@link HttpRequestManager}. */
public abstract class ResponseHandler implements Cloneable {

	protected abstract void onStart(int requestId);

	/** The response body, and its {responsecode, url, headers, ...}. */
	protected abstract void onSuccess(String response, HashMap<String, Object> headers);

	protected abstract void onError(int errorCode, String errorMessage, HashMap<String, Object> headers);

	/** A handler of its own for one request. */
	protected abstract ResponseHandler copy();
}
