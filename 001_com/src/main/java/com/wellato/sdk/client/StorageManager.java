package com.wellato.sdk.client;

/**
 * Interface for storing data locally.
 * 
 *
 */
public interface StorageManager {

	/**
	 * Stores data with a given key.
	 * 
	 * @param key
	 *            The key to be used for data
	 * @param data
	 *            The data to be stored
	 */
	public void storeItem(Object key, Object data);

	/**
	 * Returns data stored for a given key.
	 * 
	 * @param key
	 *            The key to be used for data
	 */
	public Object getItem(Object key);

	/**
	 * Deletes data stored for a given key.
	 * 
	 * @param key
	 *            The key to be used for data
	 */
	public boolean removeItem(Object key);

}
