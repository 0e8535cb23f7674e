package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.identity.IdentityService;
import com.wellato.sdk.services.integration.IntegrationService;
import com.wellato.sdk.services.messaging.MessagingService;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.reporting.ReportingService;
import com.wellato.sdk.services.sync.Sync;

@SuppressWarnings("deprecation")
@Deprecated
public class KonyFactory {

	private String TAG = "KonyFactory";

	private static ReportingService mReportingServiceImpl;
	static boolean isSyncInitiazedAsService = false;

	public KonyFactory() {
	}

	/**
	 * Method that returns an instance of Identity service for associated provider.
	 *
	 * @param identityName is name Identity provider
	 * @return the identity service
	 */
	@Deprecated
	public IdentityService getIdentityService(String identityName)  throws KonyException{
		return KonyClient.getKonyClientInstance().getIdentityService(identityName);
	}

	/**
	 * Method that returns an instance of Integration service for associated Integration service name.
	 * @param integrationServiceName is name of Integration service
	 * @return the integration service
	 */
	@Deprecated
	public IntegrationService getIntegrationService(
			String integrationServiceName) throws KonyException {
		return KonyClient.getKonyClientInstance().getIntegrationService(integrationServiceName);
	}

	/**
	 * Method that returns an instance of Messaging service.
	 *
	 * @return the messaging service
	 */
	@Deprecated
	public MessagingService getMessagingService() throws KonyException {
		return KonyClient.getKonyClientInstance().getMessagingService();
	}

	@Deprecated
	public ReportingService getReportingService() throws KonyException {
		synchronized (this) {
			if (null == mReportingServiceImpl) {
				KonyLogger.d(TAG, "creating a new Reporting service Instance ");
				mReportingServiceImpl = new ReportingServiceImpl();
			}
			return mReportingServiceImpl;
		}
	}
	/**
	 * Gets the metrics service.
	 *
	 * @return the metrics service
	 * @throws KonyException
	 *             the kony exception
	 */
	@Deprecated
	public MetricsService getMetricsService() throws KonyException {
		return KonyClient.getKonyClientInstance().getMetricsService();
	}

	/**
	 * Gets the sync service.
	 *
	 * @return the sync service
	 * @throws KonyException
	 *             the kony exception
	 */
	@Deprecated
	public Sync getSyncService() throws KonyException {
		return KonyClient.getKonyClientInstance().getSyncService(null);
	}

	/**
	 * Gets the sync service.
	 *
	 * @param option
	 *            the option
	 * @return the sync service
	 * @throws KonyException
	 *             the kony exception
	 */
	@Deprecated
	public Sync getSyncService(KonyFactoryOptions option) throws KonyException {

		if(null != option) {
			return KonyClient.getKonyClientInstance().getSyncService(option);
		} else {
			return KonyClient.getKonyClientInstance().getSyncService(null);
		}
	}
}
