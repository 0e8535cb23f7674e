package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;

/**
 * 
 * Interface representing object for using configuration
 *
 */
public interface ServiceDoc {

	/**
	 * 
	 * Get a full url
	 * 
	 * @return A full url of a VMC service
	 */
	public String getSelfLink();

	/**
	 * 
	 * Set a full url
	 * 
	 * @param selfLink
	 *            The full url of a VMC service
	 */
	public void setSelfLink(String selfLink);

	/**
	 * 
	 * Set a full url for integration service
	 * 
	 * @param providerName
	 *            name of the provider which is configured on VMC
	 * @param integrationServiceName
	 *            name of the service which is configured on VMC for configured
	 *            provider
	 * @throws KonyException
	 *             Exception with detail error code and error message
	 */
	public void setIntegrationServiceEndpoint(String providerName,
			String integrationServiceName) throws KonyException;

	/**
	 * 
	 * provide messagingEndpoint
	 * 
	 * @param messagingEndpoint
	 *            message service end point
	 * @throws KonyException
	 *             Exception with detail error code and error message
	 */
	public void setMessagingServiceEndpoint(String messagingEndpoint)
			throws KonyException;

	/**
	 * 
	 * provide syncEndpoint
	 * 
	 * @param syncEndpoint
	 *            sync service end point
	 * @throws KonyException
	 *             Exception with detail error code and error message
	 */
	public void setSyncServiceEndpoint(String syncEndpoint)
			throws KonyException;

	/**
	 * 
	 * Set Metrics endpoint URL
	 * 
	 * @param type
	 *            the reporting type
	 * @param metricsEndpoint
	 *            Kony Metrics Service endpoint URL
	 * @throws KonyException
	 *             Exception with detail error code and error message
	 */
	public void setMetricsServiceEndpoint(KonyClient.KonyReportingType type,
			String metricsEndpoint) throws KonyException;

	/**
	 * 
	 * provide Identity endpoint
	 * 
	 * @param providerName
	 *            name of the identity provider
	 * @param integrationResourceName
	 *            name of the resource for the identity provider
	 * @throws KonyException
	 *             Exception with detail error code and error message
	 */
	public void setIdentyServiceProviderEndpoint(String providerName,
			String integrationResourceName) throws KonyException;

	/**
	 * 
	 * Get the configurations in JSON format
	 * 
	 * @return string JSON format
	 */
	@Override
	public String toString();
}
