package com.wellato.sdk.client.listener;

/**
 * Interface representing the callback of {@link RetryListener} which triggers
 * when a request needs to be retried.
 * 
 *
 */
public interface RetryListener {

	/**
	 * Notifies client on the occurrence of the request retry.
	 * 
	 * @param context
	 *            class of type {@link RetryContext}.
	 */

	public void onRetry(RetryContext context);
}
