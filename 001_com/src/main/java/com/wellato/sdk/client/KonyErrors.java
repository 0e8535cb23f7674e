package com.wellato.sdk.client;

/**
 * A class implementation defining default error messages thrown by the iKonyClient
 *
 */
class KonyErrors {

	/**
	 * A static attribute defining "Invalid Identity Name" error message.
	 */
	public static final String INVALID_PROVIDER = "Invalid Identity Name";

	/**
	 * A static attribute defining "Invalid Service Name" error message.
	 */
	public static final String INVALID_SERVICE_NAME = "Invalid Service Name";
}
