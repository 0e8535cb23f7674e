package com.wellato.sdk.client;

/**
 * Options passed to KonyFactory when obtaining the sync service.
 * 
 * */
public class KonyFactoryOptions {

	private String passPhrase = null;

	/**
	 * @return the passPhrase
	 */
	String getPassPhrase() {
		return passPhrase;
	}

	/**
	 * @param passPhrase
	 *            the passPhrase to set
	 */
	public void setPassPhrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}
}
