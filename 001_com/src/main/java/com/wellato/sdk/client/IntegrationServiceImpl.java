package com.wellato.sdk.client;

import com.wellato.sdk.callback.IntegrationServiceCallback;
import com.wellato.sdk.common.IntegrationServiceException;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.integration.IntegrationService;

import java.util.Map;

import org.json.JSONObject;

/**
 * An integration service that the service document's {@code integsvc} section lists: its operations are POSTed to
 * the service's URL with the parameters as a form, the headers and the session's claims token.
 */
class IntegrationServiceImpl implements IntegrationService {

	private final String url;

	IntegrationServiceImpl(String url) {
		this.url = url;
	}

	@Override
	public void invokeOperationInBackground(String operationId, Map parameters, Map headers,
			final IntegrationServiceCallback konyCallback) {
		try {
			KonyRestClient restClient = new KonyRestClient(url + "/" + operationId, "POST",
					"application/x-www-form-urlencoded", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							konyCallback.onSuccess(json);
						}

						@Override
						public void onFailure(JSONObject json, int status) {
							konyCallback.onFailure(new IntegrationServiceException(json.optInt("opstatus"),
									json.optString("mfcode", null), String.valueOf(status), json.optString("message")));
						}
					});
			restClient.setHeaders(1, IdentityServiceImpl.withClaimsToken(headers));
			restClient.setBodyParameters(parameters);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			konyCallback.onFailure(new IntegrationServiceException(e.getMessage()));
		}
	}
}
