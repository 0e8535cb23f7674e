package com.wellato.sdk.client;

import com.wellato.sdk.callback.MessageContentCallback;
import com.wellato.sdk.callback.MessagingCallback;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.common.MessagingServiceException;
import com.wellato.sdk.services.messaging.MessagingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the standard API commands utilized for Messaging {@link MessagingService }Service
 */
class MessagingServiceImpl implements MessagingService {

	private static String TAG = "MessagingServiceImpl";

	/** The kms configuration. */
	Map<String, String> mKmsConfig = new HashMap<String, String>();

	private String mDeviceToken, mUserFriendlyId, mDeviceId;

	private String mkmsbaseURL = null;

	/**
	 * Instantiates a new Messaging service implementation.
	 *
	 * @throws KonyException
	 *             the kony exception
	 */
	public MessagingServiceImpl() throws KonyException {
		if (KonySettings.kmsConfiguration == null) {
			throw new KonyException(KonySettings.currentException);
		}
		mKmsConfig = KonySettings.kmsConfiguration;
		mkmsbaseURL = mKmsConfig.get("url");
	}

	/**
	 * Registers user into the Kony messaging server by calling kms subscribe service
	 */
	@Override
	public void registerInBackground(String deviceToken, String userFriendlyId, String chipperData,
			MessagingCallback callback) {
		registerInBackgroundWithAuthToken(deviceToken, userFriendlyId, chipperData, null, callback);
	}

	/**
	 * This method register the user into the push notification server with session specific parameters.
	 */
	@Override
	public void registerInBackgroundWithAuthToken(String deviceToken, String userFriendlyId, String chipperData,
			String authToken, MessagingCallback callback) {
		mDeviceToken = deviceToken;
		mUserFriendlyId = userFriendlyId;
		mDeviceId = chipperData;
		String url = mkmsbaseURL + "/subscribers";
		Object params = subscriptionParamsWithAuthToken(mDeviceToken, mDeviceId, mUserFriendlyId, authToken);
		KonyRestClient restClient;
		try {
			restClient = new KonyRestClient(url, "POST",
					"application/json", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								KonyUtil.storeKSID(parseKSID(json));
							} catch (Exception e) {
								KonyLogger.printStackTrace(e);
							}

							if (callback != null)
								callback.onSuccess(json);
						}

						@Override
						public void onFailure(JSONObject json, int errorCode) {
							String errorString;
							try {
								errorString = json.getString("message");
								MessagingServiceException konyException;
								konyException = new MessagingServiceException(errorString);

								if (callback != null)
									callback.onFailure(konyException);
							} catch (JSONException e) {
								KonyLogger.printStackTrace(e);
								if (callback != null)
									callback.onFailure(new MessagingServiceException(e.getMessage()));
							}
						}
					});
			restClient.setHeaders(1, null);
			restClient.setBodyParameters(params);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			callback.onFailure(new MessagingServiceException(e.getMessage()));
		}
	}

	/**
	 * This method will unregister the already registered user from the push notification server.
	 */
	@Override
	public void unregisterInBackground(MessagingCallback callback) {
		String ksid = KonyUtil.getKSID();
		if (ksid == null) {
			if (callback != null)
				callback.onFailure(new MessagingServiceException("You Dont have a valid subscription."));
			return;
		}
		String url = mkmsbaseURL + "/subscribers/" + ksid;
		KonyRestClient restClient;
		try {
			restClient = new KonyRestClient(url, "DELETE",
					"application/json", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							KonyUtil.removeKSID();
							if (callback != null)
								callback.onSuccess(json);
						}

						@Override
						public void onFailure(JSONObject json, int errorCode) {
							String errorString;
							try {
								errorString = json.getString("message");
								MessagingServiceException konyException;
								konyException = new MessagingServiceException(errorString);

								if (callback != null)
									callback.onFailure(konyException);
							} catch (JSONException e) {
								KonyLogger.printStackTrace(e);
								if (callback != null)
									callback.onFailure(new MessagingServiceException(e.getMessage()));
							}
						}
					});
			restClient.setHeaders(1, null);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			callback.onFailure(new MessagingServiceException(e.getMessage()));
		}
	}

	/**
	 * This method unregister the user from the kony messaging console
	 * Session specific parameters such as authToken can be passed along to unregister the user.
	 **/
	@Override
	public void unregisterInBackgroundwithAuthToken(String authToken, MessagingCallback callback) {
		String ksid = KonyUtil.getKSID();
		if (ksid == null) {
			if (callback != null)
				callback.onFailure(new MessagingServiceException("You Dont have a valid subscription."));
			return;
		}
		String url = mkmsbaseURL + "/subscribers";
		Object params = unsubscriptionParamsWithAuthToken(ksid, authToken);
		KonyRestClient restClient;
		try {
			restClient = new KonyRestClient(url, "POST",
					"application/json", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							KonyUtil.removeKSID();
							if (callback != null)
								callback.onSuccess(json);
						}

						@Override
						public void onFailure(JSONObject json, int errorCode) {
							String errorString;
							try {
								errorString = json.getString("message");
								MessagingServiceException konyException;
								konyException = new MessagingServiceException(errorString);

								if (callback != null)
									callback.onFailure(konyException);
							} catch (JSONException e) {
								KonyLogger.printStackTrace(e);
								if (callback != null)
									callback.onFailure(new MessagingServiceException(e.getMessage()));
							}
						}
					});
			restClient.setHeaders(1, null);
			restClient.setBodyParameters(params);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			callback.onFailure(new MessagingServiceException(e.getMessage()));
		}
	}

	/**
	 * This method update the geolocation of the registered user on kony remote server.
	 */
	@Override
	public void updateGeoLocationInBackground(double latitude, double longitude, String locationName,
			MessagingCallback callback) {
		_updateGeoLocationwithAuthToken(latitude, longitude, locationName, null, callback);
	}

	/**
	 * This method update the geolocation of the registered user on kony remote server for the particular user session.
	 * Session specific parameters such as authToken can be passed along to update the geolocation
	 */
	@Override
	public void updateGeoLocationInBackgroundwithAuthToken(double latitude, double longitude, String locationName,
			String authToken, MessagingCallback callback) {
		_updateGeoLocationwithAuthToken(latitude, longitude, locationName, authToken, callback);
	}

	/**
	 * This method update the geolocation of the registered user on kony remote server for the particular user session.
	 * Session specific parameters such as authToken can be passed along to update the geolocation
	 **/
	private void _updateGeoLocationwithAuthToken(double latitude, double longitude, String locationName,
			String authToken, MessagingCallback callback) {
		String ksid = KonyUtil.getKSID();
		if (ksid == null) {
			MessagingServiceException kse = new MessagingServiceException(
					"Please subscribe to Update Geolocation");
			if (callback != null)
				callback.onFailure(kse);
			return;
		}
		String url = mkmsbaseURL + "/location";

		Object params = locationParamswithAuthToken(ksid, latitude, longitude, locationName, authToken);
		KonyRestClient restClient;
		try {
			restClient = new KonyRestClient(url, "POST",
					"application/json", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							if (callback != null)
								callback.onSuccess(json);
						}

						@Override
						public void onFailure(JSONObject json, int errorCode) {
							String errorString;
							try {
								errorString = json.getString("message");
								MessagingServiceException konyException;
								konyException = new MessagingServiceException(errorString);

								if (callback != null)
									callback.onFailure(konyException);
							} catch (JSONException e) {
								KonyLogger.printStackTrace(e);
								if (callback != null)
									callback.onFailure(new MessagingServiceException(e.getMessage()));
							}
						}
					});
			restClient.setHeaders(1, null);
			restClient.setBodyParameters(params);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			callback.onFailure(new MessagingServiceException(e.getMessage()));
		}
	}

	/**
	 * This method fetch the list of messages for a user.
	 */
	@Override
	public void fetchAllMessagesInBackground(final int startElement, final int elementsPerPage,
			final MessageContentCallback messageContentCallback) {
		String url = mkmsbaseURL + "/messages/fetch";
		String ksid = KonyUtil.getKSID();
		if (ksid == null) {
			MessagingServiceException kse = new MessagingServiceException(
					"Please subscribe to fetch messages");
			if (messageContentCallback != null)
				messageContentCallback.onFailure(kse);
			return;
		}
		Object params = messageParams(ksid, startElement, elementsPerPage);
		KonyRestClient restClient;
		try {
			restClient = new KonyRestClient(url, "POST",
					"application/json", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								if (messageContentCallback != null) {
									messageContentCallback.onSuccess(json);
								}
							} catch (Exception e) {
								KonyLogger.printStackTrace(e);
							}
						}

						@Override
						public void onFailure(JSONObject json, int errorCode) {

							try {
								String errorString = json.getString("message");
								MessagingServiceException konyException;
								konyException = new MessagingServiceException(errorString);
								if (messageContentCallback != null) {
									messageContentCallback.onFailure(konyException);
								}
							} catch (JSONException e) {
								KonyLogger.printStackTrace(e);
								if (messageContentCallback != null) {
									messageContentCallback.onFailure(new MessagingServiceException(e.getMessage()));
								}
							}
						}
					});

			restClient.setHeaders(1, null);
			restClient.setBodyParameters(params);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			messageContentCallback.onFailure(new MessagingServiceException(e.getMessage()));
		}

	}

	/**
	 * This method will mark a particular message to the status read.
	 */
	@Override
	public void markMessageReadInBackground(String messageId, MessagingCallback callback) {
		String url = mkmsbaseURL + "/messages/open/" + messageId;
		KonyRestClient restClient;
		try {
			restClient = new KonyRestClient(url, "GET",
					"application/json", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							if (callback != null)
								callback.onSuccess(json);
						}

						@Override
						public void onFailure(JSONObject json, int errorCode) {
							String errorString;
							try {
								errorString = json.getString("message");
								MessagingServiceException konyException;
								konyException = new MessagingServiceException(errorString);

								if (callback != null)
									callback.onFailure(konyException);
							} catch (JSONException e) {
								KonyLogger.printStackTrace(e);
								if (callback != null)
									callback.onFailure(new MessagingServiceException(e.getMessage()));
							}
						}
					});
			restClient.setHeaders(1, null);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			callback.onFailure(new MessagingServiceException(e.getMessage()));
		}

	}

	/**
	 * This method will fetch the message detail for a particular message Id.
	 */
	@Override
	public void fetchMessageContentInBackground(String messageId, final MessageContentCallback messageContentCallback) {
		String ksid = KonyUtil.getKSID();
		if (ksid == null) {
			MessagingServiceException kse = new MessagingServiceException(
					"Please subscribe to fetch messages");
			if (messageContentCallback != null)
				messageContentCallback.onFailure(kse);
			return;
		}
		String url = mkmsbaseURL + "/messages/content/" + messageId;
		KonyRestClient restClient;
		try {
			restClient = new KonyRestClient(url, "GET",
					"application/json", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								if (messageContentCallback != null) {
									messageContentCallback.onSuccess(json);
								}
							} catch (Exception e) {
								KonyLogger.printStackTrace(e);
							}
						}

						@Override
						public void onFailure(JSONObject json, int errorCode) {
							try {
								String errorString = json.getString("message");
								MessagingServiceException konyException;
								konyException = new MessagingServiceException(errorString);
								if (messageContentCallback != null) {
									messageContentCallback.onFailure(konyException);
								}
							} catch (JSONException e) {
								KonyLogger.printStackTrace(e);
								if (messageContentCallback != null) {
									messageContentCallback.onFailure(new MessagingServiceException(e.getMessage()));
								}
							}
						}
					});
			restClient.setHeaders(1, null);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			messageContentCallback.onFailure(new MessagingServiceException(e.getMessage()));
		}

	}

	/**
	 * Subscription params with auth token.
	 *
	 * @param deviceToken
	 *            the device token
	 * @param deviceId
	 *            the device id
	 * @param ufid
	 *            the ufid
	 * @param authToken
	 *            the auth token
	 * @return the object
	 */
	private Object subscriptionParamsWithAuthToken(final String deviceToken, final String deviceId, final String ufid,
			final String authToken) {
		JSONObject request = new JSONObject();
		JSONObject result = null;
		try {
			request.accumulate("sid", deviceToken);
			request.accumulate("appId", mKmsConfig.get("appId"));
			request.accumulate("ufid", ufid);
			request.accumulate("osType", "androidgcm");
			request.accumulate("deviceId", deviceId);
			result = new JSONObject();
			result.put("subscriptionService",
					new JSONObject().put("subscribe", request));
			KonyLogger.d(TAG, "Subsctiption Params" + result.toString());
			// added after logging so the token stays out of the log; result holds request by reference
			if (authToken != null) {
				request.accumulate("authToken", authToken);
			}
		} catch (Exception e) {
			KonyLogger.d(TAG, "In subscriptionParams" + e.getMessage());
		}
		return result;

	}

	/**
	 * Unsubscription params with auth token.
	 *
	 * @param deviceToken
	 *            the device token
	 * @param authToken
	 *            the auth token
	 * @return the object
	 */
	private Object unsubscriptionParamsWithAuthToken(final String deviceToken, final String authToken) {
		JSONObject request = new JSONObject();
		JSONObject result = null;
		try {
			request.accumulate("ksid", deviceToken);
			result = new JSONObject();
			result.put("subscriptionService", new JSONObject().put("unsubscribe", request));
			KonyLogger.d(TAG, "Unsubsctiption Params" + result.toString());
			// added after logging so the token stays out of the log; result holds request by reference
			if (authToken != null) {
				request.accumulate("authToken", authToken);
			}
		} catch (Exception e) {
			KonyLogger.d(TAG, "In unsubscriptionParams" + e.getMessage());
		}
		return result;

	}

	/**
	 * Location params withauth token.
	 *
	 * @param deviceToken
	 *            the device token
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param name
	 *            the name
	 * @param authToken
	 *            the auth token
	 * @return the object
	 */
	private Object locationParamswithAuthToken(String deviceToken, double latitude, double longitude, String name,
			String authToken) {
		return _locationParams(deviceToken, latitude, longitude, name, authToken);

	}

	/**
	 * Location params.
	 *
	 * @param deviceToken
	 *            the device token
	 * @param lat
	 *            the lat
	 * @param lng
	 *            the lng
	 * @param name
	 *            the name
	 * @param auth
	 *            the auth
	 * @return the object
	 */
	private Object _locationParams(String deviceToken, double lat, double lng, String name, String auth) {
		JSONObject request = new JSONObject();
		try {
			request.accumulate("ksid", deviceToken);
			request.accumulate("latitude", lat);
			request.accumulate("longitude", lng);
			request.accumulate("locname", name);
			KonyLogger.d(TAG, "location Params" + request.toString());
			// added after logging so the token stays out of the log
			if (auth != null) {
				request.accumulate("authToken", auth);
			}
		} catch (Exception e) {
			KonyLogger.d(TAG, "In locationParams" + e.getMessage());
		}
		return request;
	}

	/**
	 * Message params.
	 *
	 * @param ksid
	 *            the ksid
	 * @param startElement
	 *            the start element
	 * @param elementsPerPage
	 *            the elements per page
	 * @return the object
	 */
	private Object messageParams(String ksid, int startElement, int elementsPerPage) {
		JSONObject request = new JSONObject();
		try {
			request.accumulate("ksid", ksid);
			request.accumulate("startElement", startElement);
			request.accumulate("elementsPerPage", elementsPerPage);
			KonyLogger.d(TAG, "messageParams " + request.toString());
		} catch (Exception e) {
			KonyLogger.d(TAG, "In messageParams" + e.getMessage());
		}
		return request;
	}

	/**
	 * Parses the ksid.
	 *
	 * @param json
	 *            the json
	 * @return the string
	 */
	private String parseKSID(JSONObject json) {
		if (json == null)
			throw new IllegalArgumentException("json can not be null");
		String id = null;
		try {
			id = json.getString("id");
		} catch (JSONException e) {
			KonyLogger.printStackTrace(e);
			KonyLogger.d(TAG, "While parsing the Ksid :" + e.getMessage());
		}
		return id;
	}

}
