package com.wellato.sdk.client;

import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * Serves as the wrapper for a service response.
 * 
 *
 */
interface ServiceResponse {

	/**
	 * Returns the status line of the response.
	 * 
	 * @return The status of the response.
	 */
	public abstract StatusLine getStatus();

	/**
	 * Returns the headers of the response.
	 * 
	 * @return The array of {@link Header} for this {@link ServiceResponse}
	 */
	public abstract Header[] getHeaders();

	/**
	 * Returns the JSON content of the response.
	 * 
	 * @return The JSON content of this response
	 */
	public abstract JSONObject getContent();

}
